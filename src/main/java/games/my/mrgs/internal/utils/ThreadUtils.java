/*
 * Forwards to MRGSThreadUtil.runOnUiThread: runs at once on the main thread, otherwise posts.
 */
package games.my.mrgs.internal.utils;

import games.my.mrgs.utils.MRGSThreadUtil;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        MRGSThreadUtil.runOnUiThread(runnable);
    }
}
