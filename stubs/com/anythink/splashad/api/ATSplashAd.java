// Stand-in for the ad SDK's splash ad (an ad service, not served): a load answers on the main
// looper (fails when ATSDK.failLoads) and reports a timeout when it takes longer than the fetch
// timeout; show puts a plain full-size view with a Close button in the container.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdScreen;
import com.anythink.core.api.ATSDK;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private final int fetchTimeoutMs;
    private boolean ready;

    public ATSplashAd(final Context context, final String placementId, final ATSplashAdListener listener, final int fetchTimeoutMs, final String config) {
        this.placementId = placementId;
        this.listener = listener;
        this.fetchTimeoutMs = fetchTimeoutMs;
    }

    public boolean isAdReady() {
        return this.ready;
    }

    public void loadAd() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] timedOut = {false};
        final Runnable timeout = () -> {
            timedOut[0] = true;
            this.listener.onAdLoadTimeout();
        };
        handler.postDelayed(timeout, this.fetchTimeoutMs);
        ATSDK.answerLoad(this.placementId, error -> {
            handler.removeCallbacks(timeout);
            this.listener.onNoAdError(error);
        }, () -> {
            handler.removeCallbacks(timeout);
            this.ready = true;
            this.listener.onAdLoaded(timedOut[0]);
        });
    }

    /** Shows the loaded ad (and uses it up); does nothing when none is ready. */
    public void show(final Activity activity, final ViewGroup container) {
        if (!this.ready) {
            return;
        }
        this.ready = false;
        final ATAdInfo info = new ATAdInfo();
        new ATAdScreen(container, () -> this.listener.onAdClick(info),
                () -> this.listener.onAdDismiss(info, new ATSplashAdExtraInfo()));
        this.listener.onAdShow(info);
    }
}
