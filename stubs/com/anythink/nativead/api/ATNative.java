// Stand-in for the ad SDK's native ad loader (an ad service, not served): a request answers on
// the main looper with a self-rendered ad (express when ATSDK.expressNative), or fails when
// ATSDK.failLoads.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATSDK;

public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(final Context context, final String placementId, final ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        ATSDK.answerLoad(this.placementId, this.listener::onNativeAdLoadFail, () -> {
            this.loaded = new NativeAd(this.context, this.placementId, ATSDK.expressNative);
            this.listener.onNativeAdLoaded();
        });
    }

    /** The loaded ad, handed out once; null until the next request loads another. */
    public NativeAd getNativeAd() {
        final NativeAd ad = this.loaded;
        this.loaded = null;
        return ad;
    }
}
