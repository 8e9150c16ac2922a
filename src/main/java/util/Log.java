/*
 * A thin pass-through to android.util.Log with one method per level. Each takes a tag, a message
 * and an optional throwable whose stack trace Android appends. ThreadUtils uses debug and error,
 * passing null when there is nothing to attach.
 */
package util;

/** The library's log: each line goes to Android's log under its tag. */
public final class Log {
    private Log() {
    }

    public static void debug(String tag, String message, Throwable t) {
        android.util.Log.d(tag, message, t);
    }

    public static void info(String tag, String message, Throwable t) {
        android.util.Log.i(tag, message, t);
    }

    public static void warn(String tag, String message, Throwable t) {
        android.util.Log.w(tag, message, t);
    }

    public static void error(String tag, String message, Throwable t) {
        android.util.Log.e(tag, message, t);
    }
}
