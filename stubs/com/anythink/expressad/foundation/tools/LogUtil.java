package com.anythink.expressad.foundation.tools;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger (com.anythink is not served): writes to the Android log.
 */
public final class LogUtil {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
