// Stand-in for the ad SDK's interstitial ad (an ad service, not served): a load answers on the
// main looper (fails when ATSDK.failLoads); show puts a plain full-size view with a Close button
// over the activity's content.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdScreen;
import com.anythink.core.api.ATSDK;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(final Context context, final String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(final ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATSDK.answerLoad(this.placementId, error -> this.listener.onInterstitialAdLoadFail(error), () -> {
            this.ready = true;
            this.listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() {
        return this.ready;
    }

    /** Shows the loaded ad (and uses it up); does nothing when none is ready. */
    public void show(final Activity activity) {
        if (!this.ready) {
            return;
        }
        this.ready = false;
        final ATAdInfo info = new ATAdInfo();
        new ATAdScreen((ViewGroup) activity.findViewById(android.R.id.content),
                () -> this.listener.onInterstitialAdClicked(info), () -> this.listener.onInterstitialAdClose(info));
        this.listener.onInterstitialAdShow(info);
    }
}
