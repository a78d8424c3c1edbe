package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MRGSThreadUtil {

    private static final ExecutorService background = Executors.newCachedThreadPool();

    private MRGSThreadUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread; from any other thread it is posted to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void invokeInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}
