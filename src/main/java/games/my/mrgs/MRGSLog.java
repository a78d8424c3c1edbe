package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag.
 */
public final class MRGSLog {

    private static final String TAG = "MRGS";

    private MRGSLog() {
    }

    /**
     * Logs the calling Class#method.
     */
    public static void function() {
        Log.d(TAG, caller());
    }

    /**
     * Logs the calling Class#method; true marks a call that carries a server answer.
     */
    public static void function(boolean serverAnswer) {
        Log.d(TAG, (serverAnswer ? "[server answer] " : "") + caller());
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs receipts and payloads.
     */
    public static void vp(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    private static String caller() {
        // [0] is caller(), [1] is function(), [2] is the method that called function().
        StackTraceElement element = new Throwable().getStackTrace()[2];
        String className = element.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "#" + element.getMethodName();
    }
}
