/*
 * Wraps one Handler bound to the main looper. post and postDelayed always queue, while runOnUi
 * runs inline when the caller is already on the main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class UiHandler {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(long delayMillis, Runnable runnable) {
        // The delay comes first here, the reverse of the argument order of Handler.postDelayed.
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Running synchronously means the caller sees the effects on return. Posting would run
            // the work only after the current message finishes.
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
