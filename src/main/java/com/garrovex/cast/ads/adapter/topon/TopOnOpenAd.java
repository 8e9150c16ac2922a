/*
 * Wraps one SDK splash ad, kept as a single shared instance created by getInstance. requestAd
 * keeps one pending load callback and either answers it at once or starts at most one SDK load.
 * The SDK listener methods then resolve that callback through dispatchResult, which clears it so
 * it fires only once. show may wait out the tag's delay with a loading dialog before showing over
 * the activity's content view. onAdDismiss hands the show result back later and starts the next
 * load.
 */
package com.garrovex.cast.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.garrovex.cast.App;
import com.garrovex.cast.R;

import app.ads.AdCallback;
import app.ads.AdResultCallback;
import app.ads.AdUnit;
import app.ads.ResultCallback;

import config.ConfigStore;
import tag.TagInfo;
import util.StringDecoder;
import util.UiHandler;

public final class TopOnOpenAd implements ATSplashAdListener, AdUnit {
    /**
     * Built once per instance in the constructor; loadAd, isAdReady and show all act on it.
     */
    public ATSplashAd splashAd;
    /**
     * Guards against starting a second SDK load; onAdLoaded and onNoAdError clear it, but a
     * timeout does not.
     */
    public boolean loading;
    /**
     * Makes onAdClick report at most one click until the next load completes.
     */
    public boolean clicked;
    /**
     * Receiver of the show result, held from show until onAdDismiss passes it on.
     */
    public AdResultCallback pendingCallback;
    public TagInfo tracker;
    public static TopOnOpenAd instance;
    /**
     * The single pending load callback; requestAd overwrites it, so an earlier callback that has
     * not fired yet is dropped.
     */
    public ResultCallback callback;
    /**
     * Non-null while a delayed show is queued.
     */
    public Handler handler;

    public TopOnOpenAd() {
        App.instance.getString(R.string.opn_adm);
        // The splash ad uses the placement from the opn_adm resource, a timeout from the config
        // key "openAdTimeout" (8000 ms when absent), and extra settings decoded from a string
        // resource.
        this.splashAd = new ATSplashAd(App.instance, App.instance.getString(R.string.opn_adm), (ATSplashAdListener)this, ConfigStore.getConfig().config.optInt("openAdTimeout", 8000), StringDecoder.decode(App.instance.getString(R.string.open_ad_config)));
    }

    @Override
    public final void load(final String placementId, final AdCallback adCallback, final ResultCallback callback) {
        this.callback = null;
        // With no placement, the tag check and the loading dialog are skipped, and the load goes
        // straight to requestAd.
        if (placementId != null) {
            final TagInfo tagInfo = ConfigStore.getConfig().getTagInfoByType(placementId, "opn", 1);
            // A blocked tag fails the caller directly without starting a load.
            if (tagInfo.isBlocked()) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            if (adCallback != null) {
                adCallback.show();
                Context context;
                int stringRes;
                if (tagInfo.isLoadingStyle()) {
                    context = App.instance;
                    stringRes = R.string.loading;
                }
                else {
                    context = App.instance;
                    stringRes = R.string.ad_loading;
                }
                adCallback.showLoadingText(tagInfo.label(context.getString(stringRes)));
            }
        }
        // Wrapped so that the dialog hears onNotReady once the result arrives, whatever that
        // result is.
        this.requestAd(new ForwardingResultCallback(adCallback, callback));
    }
    
    @Override
    public final boolean shouldSkip(final String placementId) {
        return false;
    }
    
    @Override
    public final void show(final long startTime, final String placementId, final Activity activity, final AdCallback adCallback, final AdResultCallback adResultCallback) {
        // When nothing is ready the caller fails at once, and a new load starts, keeping the
        // callback of a load request still waiting for its result.
        if (!this.isLoaded()) {
            if (adCallback != null) {
                adCallback.onNotReady();
            }
            adResultCallback.onShowResult(false);
            this.requestAd(this.callback);
            return;
        }
        this.pendingCallback = adResultCallback;
        // The tag is looked up for each show and kept, since the dismiss, click and show events
        // report through it.
        this.tracker = ConfigStore.getConfig().getTagInfoByType(placementId, "opn", 1);
        if (this.tracker.isBlocked()) {
            if (adCallback != null) {
                adCallback.onNotReady();
            }
            adResultCallback.onShowResult(false);
            return;
        }
        final long delayMillis = this.tracker.getDelayMillis();
        // The dialog is told onNotReady first, then the ad is shown over the activity's content
        // view.
        final Runnable showRunnable = new Runnable() {
            @Override
            public final void run() {
                if (adCallback != null) {
                    adCallback.onNotReady();
                }
                TopOnOpenAd.this.splashAd.show(activity, (ViewGroup)activity.findViewById(android.R.id.content));
            }
        };
        // With no delay, or no dialog to show during it, the ad shows immediately.
        if (delayMillis == 0L || adCallback == null) {
            showRunnable.run();
            return;
        }
        // Example: a delay of 2000 ms with a startTime 500 ms ago leaves 1500 ms to wait; a
        // startTime of 0 or less keeps the full delay.
        long remainingDelay = delayMillis;
        if (startTime > 0L) {
            remainingDelay = delayMillis - System.currentTimeMillis() + startTime;
        }
        if (remainingDelay <= 0L) {
            showRunnable.run();
            return;
        }
        adCallback.show();
        final TagInfo tracker = this.tracker;
        Context context;
        int stringRes;
        if (tracker.isLoadingStyle()) {
            context = App.instance;
            stringRes = R.string.loading;
        }
        else {
            context = App.instance;
            stringRes = R.string.ad_loading;
        }
        adCallback.showLoadingText(tracker.label(context.getString(stringRes)));
        // Drops the queued show if the activity is destroyed before the delay ends.
        final LifecycleEventObserver observer = new LifecycleEventObserver() {
            @Override
            public final void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    final Handler handler = TopOnOpenAd.this.handler;
                    if (handler != null) {
                        handler.removeMessages(0);
                    }
                }
            }
        };
        // The activity must be a ComponentActivity, or this cast throws.
        final ComponentActivity baseActivity = (ComponentActivity)activity;
        baseActivity.getLifecycle().addObserver(observer);
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                TopOnOpenAd.this.handler = null;
                showRunnable.run();
                // The observer is removed once the show has run.
                baseActivity.getLifecycle().removeObserver(observer);
            }
        }, remainingDelay);
    }
    
    /**
     * Takes and clears the pending callback before posting, so each callback gets at most one
     * result, delivered through the UI handler.
     */
    public final void dispatchResult(final boolean success) {
        final ResultCallback callback = this.callback;
        this.callback = null;
        if (callback != null) {
            UiHandler.post(new DelayedCallback(callback, success));
        }
    }
    
    /**
     * Stores the callback first, then resolves it: failure at once when the personalized setting
     * is on, success at once when an ad is ready, and otherwise a single SDK load whose listener
     * methods dispatch the result.
     */
    public final void requestAd(final ResultCallback callback) {
        this.callback = callback;
        if (ConfigStore.isPersonalized()) {
            this.dispatchResult(false);
            return;
        }
        if (this.splashAd.isAdReady()) {
            if (this.callback != null) {
                this.dispatchResult(true);
            }
            return;
        }
        if (!this.loading) {
            this.loading = true;
            this.splashAd.loadAd();
        }
    }

    @Override
    public final void onAdDismiss(final ATAdInfo atAdInfo, final ATSplashAdExtraInfo atSplashAdExtraInfo) {
        final AdResultCallback adResultCallback = this.pendingCallback;
        this.pendingCallback = null;
        if (adResultCallback != null) {
            // The show result is posted 50 ms later through DismissRunnable, and a new load begins
            // unless one is already running.
            UiHandler.postDelayed(50L, new DismissRunnable(adResultCallback));
        }
        if (!this.loading) {
            this.loading = true;
            this.splashAd.loadAd();
        }
        this.tracker.report("close", String.valueOf(atAdInfo.getNetworkFirmId()), 4);
    }
    
    @Override
    public final void onAdClick(final ATAdInfo atAdInfo) {
        // The click is reported only once per load; onAdLoaded clears the flag.
        if (!this.clicked) {
            this.clicked = true;
            this.tracker.report("click", String.valueOf(atAdInfo.getNetworkFirmId()), 4);
        }
    }
    
    @Override
    public final void onAdLoaded(final boolean isTimeout) {
        this.loading = false;
        if (this.clicked) {
            this.clicked = false;
        }
        // After a timeout, onAdLoadTimeout already dispatched the failure, so a late load reports
        // only to a request made since, which started no load of its own.
        if (!isTimeout || this.callback != null) {
            this.dispatchResult(true);
        }
    }
    
    @Override
    public final void onAdShow(final ATAdInfo atAdInfo) {
        // Reports each show as an impression, using the tag stored by the latest show.
        this.tracker.report("imp", String.valueOf(atAdInfo.getNetworkFirmId()), 4);
    }
    
    @Override
    public final void onAdLoadTimeout() {
        // Fails the pending callback but leaves loading set, so no new load starts until
        // onAdLoaded or onNoAdError arrives.
        this.dispatchResult(false);
    }
    
    @Override
    public final void onNoAdError(final AdError adError) {
        // Clears loading so the next request can start a fresh load, then fails the pending
        // callback.
        this.loading = false;
        this.dispatchResult(false);
    }
    
    /**
     * Creates the instance on the first call; every later call returns the same object and the
     * same splash ad.
     */
    public static TopOnOpenAd getInstance() {
        if (TopOnOpenAd.instance == null) {
            TopOnOpenAd.instance = new TopOnOpenAd();
        }
        return TopOnOpenAd.instance;
    }
    
    @Override
    public final boolean isLoaded() {
        return this.splashAd.isAdReady();
    }
}
