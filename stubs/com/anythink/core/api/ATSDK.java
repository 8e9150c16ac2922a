// Stand-in for the ad SDK's entry point (an ad service, not served): keeps the init values and
// holds the switches that only tests set.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class ATSDK {
    /** Set by tests only: every load fails. */
    public static boolean failLoads;
    /** Set by tests only: native ads come as express ads. */
    public static boolean expressNative;
    /** Set by tests only: loads answer this many ms later (0: at the next turn of the main looper). */
    public static long loadDelayMs;

    private static int gdprLevel;
    private static String appId;
    private static String appKey;

    private ATSDK() {
    }

    public static void setGDPRUploadDataLevel(final Context context, final int level) {
        ATSDK.gdprLevel = level;
    }

    /**
     * This only keeps the ids; the real SDK sets itself up from this call, while here loads answer
     * even when init was never called.
     */
    public static void init(final Context context, final String appId, final String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
    }

    /** Answers a load on the main looper after loadDelayMs: a no-fill error when failLoads, else loaded. */
    public static void answerLoad(final String placementId, final Consumer<AdError> onFail, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (ATSDK.failLoads) {
                onFail.accept(new AdError(4001, "No fill for " + placementId));
            }
            else {
                onLoaded.run();
            }
        }, ATSDK.loadDelayMs);
    }
}
