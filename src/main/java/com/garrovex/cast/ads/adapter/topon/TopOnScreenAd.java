/*
 * Holds one interstitial per instance, created with a placement id decoded from a string resource
 * and with this object as listener. load checks the placement's "int" tag, shows the loading text
 * and then calls request. request answers at once when ads are off or an ad is ready, and
 * otherwise starts a single load, whose callbacks clear loading and deliver the result. show keeps
 * the placement's tag in tracker and the caller's callback; the impression, click and close
 * callbacks report through them.
 */
package com.garrovex.cast.ads.adapter.topon;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.garrovex.cast.App;
import com.garrovex.cast.R;

import app.ads.AdCallback;
import app.ads.AdManager;
import app.ads.AdResultCallback;
import app.ads.AdUnit;
import app.ads.ResultCallback;
import config.ConfigStore;
import tag.TagInfo;
import util.StringDecoder;
import util.UiHandler;

/**
 * Interstitial ad unit of one network type (1 admob, 2 fb, 1000 other). The admob unit is also the
 * instance through which screens load and show the whole screen ad chain.
 */
public final class TopOnScreenAd implements AdUnit, ATInterstitialListener {
    public static TopOnScreenAd fbAd;
    public static TopOnScreenAd otherAd;
    /**
     * Created lazily by getInstance with the int_adm placement and type 1; getAdmobAd returns this
     * same object.
     */
    public static TopOnScreenAd instance;

    public final int networkType;
    public final ATInterstitial interstitial;
    public boolean loading;
    public ResultCallback callback;
    public AdResultCallback pendingCallback;
    public TagInfo tracker;

    public TopOnScreenAd(int placementRes, int networkType) {
        this.networkType = networkType;
        this.interstitial = new ATInterstitial(App.instance, StringDecoder.decode(App.instance.getString(placementRes)));
        this.interstitial.setAdListener(this);
    }

    public static TopOnScreenAd getInstance() {
        if (instance == null) {
            instance = new TopOnScreenAd(R.string.int_adm, 1);
        }
        return instance;
    }

    public static TopOnScreenAd getAdmobAd() {
        return getInstance();
    }

    /**
     * Loads the screen ad chain for placement; resultCallback learns whether an ad is ready to show.
     */
    public void showWithResult(String placement, AdCallback adCallback, ResultCallback resultCallback) {
        AdManager.getAdChain().load(placement, adCallback, resultCallback);
    }

    /**
     * Shows the first loaded ad of the chain, falling back to the other loaded ones.
     */
    public void showWithFallback(long startTime, String placement, Activity activity, AdCallback adCallback, AdResultCallback resultCallback) {
        AdManager.getAdChain().show(startTime, placement, activity, adCallback, resultCallback);
    }

    public TagInfo getTagInfo(String placement) {
        return ConfigStore.getConfig().getTagInfoByType(placement, "int", networkType);
    }

    @Override
    public boolean isLoaded() {
        return interstitial.isAdReady();
    }

    @Override
    public void load(String placement, AdCallback adCallback, ResultCallback resultCallback) {
        // A null placement skips the tag check and the loading text and goes straight to request.
        if (placement != null) {
            TagInfo tagInfo = getTagInfo(placement);
            // A blocked placement reports false without touching the interstitial.
            if (tagInfo.isBlocked()) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                return;
            }
            if (adCallback != null) {
                adCallback.show();
                adCallback.showLoadingText(tagInfo.label(App.instance.getString(tagInfo.isLoadingStyle() ? R.string.loading : R.string.ad_loading)));
            }
        }
        // The adapter callback is wrapped together with the result callback, so request sees a
        // single ResultCallback.
        request(new ForwardingResultCallback(adCallback, resultCallback));
    }

    /**
     * A fallback unit for this placement is shown only after the other loaded ones.
     */
    @Override
    public boolean shouldSkip(String placement) {
        return getTagInfo(placement).isFallback();
    }

    @Override
    public void show(long startTime, String placement, Activity activity, AdCallback adCallback, AdResultCallback resultCallback) {
        if (adCallback != null) {
            // Called before any check, so the caller hears onNotReady even when nothing is shown.
            adCallback.onNotReady();
        }
        // Set before showing because the impression and click callbacks report through it; a later
        // show replaces it.
        tracker = getTagInfo(placement);
        if (!isLoaded() || tracker.isBlocked()) {
            // When the ad is not loaded or the placement is blocked, false is reported right away,
            // not posted like the results of request.
            resultCallback.onShowResult(false);
            return;
        }
        pendingCallback = resultCallback;
        interstitial.show(activity);
    }

    /**
     * resultCallback gets one result, posted to the main thread; a request while one runs joins it.
     */
    public void request(ResultCallback resultCallback) {
        // Only the latest callback is kept: a request made while loading replaces the earlier one,
        // and the load's single result goes to whichever callback is stored when it ends.
        callback = resultCallback;
        // No ads and personalized both answer false before any load. A ready ad answers true
        // without loading. Otherwise one load starts, and a request made while loading starts
        // none.
        if (ConfigStore.isNoAds() || ConfigStore.isPersonalized()) {
            deliver(false);
        } else if (interstitial.isAdReady()) {
            deliver(true);
        } else if (!loading) {
            loading = true;
            interstitial.load();
        }
    }

    public void deliver(boolean loaded) {
        ResultCallback resultCallback = callback;
        // Cleared before posting, so one result reaches a callback only once; a null callback, as
        // from onInterstitialAdClose, receives nothing.
        callback = null;
        if (resultCallback != null) {
            // Posted even when the result is known at once, so callers always get it later through
            // UiHandler and never inside their own request call.
            UiHandler.post(new DelayedCallback(resultCallback, loaded));
        }
    }

    @Override
    public void onInterstitialAdLoaded() {
        loading = false;
        deliver(true);
    }

    @Override
    public void onInterstitialAdLoadFail(AdError adError) {
        loading = false;
        deliver(false);
    }

    @Override
    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
        // Reports the shown ad's network firm id under the tag that the last show stored.
        tracker.report("imp", String.valueOf(atAdInfo.getNetworkFirmId()), 2);
    }

    @Override
    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
        tracker.report("click", String.valueOf(atAdInfo.getNetworkFirmId()), 2);
    }

    /**
     * The closed ad counts as shown, and the next one starts loading.
     */
    @Override
    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
        // Taken and cleared, so a second close event reports nothing.
        AdResultCallback resultCallback = pendingCallback;
        pendingCallback = null;
        if (resultCallback != null) {
            UiHandler.post(new DismissRunnable(resultCallback));
        }
        // A null callback preloads the next ad, and its result is delivered to no one.
        request(null);
    }
}
