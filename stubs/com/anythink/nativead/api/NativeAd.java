// Stand-in for the ad SDK's native ad (an ad service, not served): a self-rendered ad whose
// material is made from its placement id, or an express ad that brings its own simple view.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;

public class NativeAd {
    private final Material material;
    private final boolean express;
    private final TextView expressView;
    private ATNativeEventListener listener;

    NativeAd(final Context context, final String placementId, final boolean express) {
        this.material = new Material(placementId);
        this.express = express;
        this.expressView = express ? new TextView(context) : null;
        if (express) {
            this.expressView.setText(this.material.getTitle());
        }
    }

    public void setNativeEventListener(final ATNativeEventListener listener) { this.listener = listener; }

    public boolean isNativeExpress() { return this.express; }

    public IATThirdPartyMaterial getAdMaterial() { return this.material; }

    /** Adds the self-rendered view, or for an express ad its own view, to the ad view. */
    public void renderAdContainer(final ATNativeAdView adView, final View selfRenderView) {
        if (this.express && this.expressView.getParent() != null) {
            ((ViewGroup) this.expressView.getParent()).removeView(this.expressView);
        }
        adView.addView(this.express ? this.expressView : selfRenderView);
    }

    /** Makes the click views (an express ad's own view) report clicks, then reports the impression. */
    public void prepare(final ATNativeAdView adView, final ATNativePrepareInfo info) {
        final View.OnClickListener click = v -> {
            if (this.listener != null) {
                this.listener.onAdClicked(adView, new ATAdInfo());
            }
        };
        for (final View view : info.clickViewList) {
            view.setOnClickListener(click);
        }
        if (this.express) {
            this.expressView.setOnClickListener(click);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.listener != null) {
                this.listener.onAdImpressed(adView, new ATAdInfo());
            }
        });
    }

    /** Releases the ad: it reports nothing more. */
    public void destory() { this.listener = null; }

    private static final class Material implements IATThirdPartyMaterial {
        private final String placementId;

        Material(final String placementId) {
            this.placementId = placementId;
        }

        @Override public String getTitle() { return "Ad for " + this.placementId; }
        @Override public String getDescriptionText() { return "Sponsored text of " + this.placementId; }
        @Override public View getAdIconView() { return null; }
        @Override public String getIconImageUrl() { return ""; }
        @Override public String getCallToActionText() { return "Open"; }
        @Override public View getAdMediaView(final Object... args) { return null; }
        @Override public String getAdChoiceIconUrl() { return ""; }
        @Override public String getAdFrom() { return ""; }
        @Override public View getAdLogoView() { return null; }
        @Override public String getVideoUrl() { return ""; }
        @Override public String getMainImageUrl() { return ""; }
    }
}
