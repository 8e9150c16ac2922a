/*
 * Shows a native ad from a shared pool of ad slots inside a given container. load shows a ready ad
 * at once, or asks the pool to load one and then shows it on success or hides the container on
 * failure. showReadyAd picks a slot round-robin from the pool's saved cursor, preferring
 * non-fallback slots. It may first wait out the tag's delay while a loading dialog is shown.
 * renderAd creates the ad view once, installs a destroy observer that releases the bound ad, and
 * fills either an SDK-rendered express view or a custom layout from the ad's material. Impressions
 * and clicks are reported through the chosen slot's tag, and each impression asks the pool for the
 * next ad.
 */
package com.garrovex.cast.ads.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.garrovex.cast.App;
import com.garrovex.cast.R;

import app.ads.AdCallback;
import app.ads.NativeAdManager;
import app.ads.ResultCallback;

import tag.TagInfo;

import java.util.ArrayList;

/**
 * Implements the SDK's native event listener so that renderAd can register this object on each
 * bound ad; only the impression and click callbacks do any work.
 */
public final class TopOnNativeAd implements ATNativeEventListener {
    public Activity activity;
    /**
     * The ad currently bound to adView; renderAd destroys and forgets the previous one before
     * replacing it, and the destroy observer releases it.
     */
    public NativeAd nativeAd;
    /**
     * Created on the first render only and reused afterwards; its creation also installs the
     * destroy observer.
     */
    public ATNativeAdView adView;
    /**
     * Shared pool of ad slots; its index field is the round-robin cursor that showReadyAd advances
     * and saves.
     */
    public NativeAdManager adPool;
    public String placementId;
    /**
     * Time in epoch milliseconds of the last pool load started by load; showReadyAd subtracts the
     * elapsed time from the tag's delay and then resets this to 0.
     */
    public long lastLoadTime;
    public FrameLayout container;
    /**
     * Non-null only while a delayed render is pending; the delayed task clears it when it runs.
     */
    public Handler handler;
    /**
     * Optional loading dialog; when it is null, showReadyAd renders at once and skips the tag's
     * delay entirely.
     */
    public AdCallback loadingDialog;
    /**
     * Tag of the slot chosen by showReadyAd. It is set before any render, because renderAd reads
     * its "adm" flag and the event callbacks report through it.
     */
    public TagInfo tracker;
    /**
     * When true, renderAd hides the media area of the custom layout, though it still fills that
     * area with a media child.
     */
    public boolean hideContentArea;
    public LifecycleEventObserver lifecycleObserver;
    public LifecycleOwner lifecycleOwner;

    public TopOnNativeAd(final Activity activity, final String placementId, final LifecycleOwner lifecycleOwner, final FrameLayout container, final NativeAdManager adPool, final AdCallback loadingDialog) {
        this.activity = activity;
        this.lifecycleOwner = lifecycleOwner;
        this.adPool = adPool;
        this.placementId = placementId;
        this.container = container;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Checks each slot once, from the pool's next index to the end and then from 0, and returns
     * true if any slot is ready. With four slots and a next index of 2, the order is 2, 3, 0, 1. A
     * ready but blocked slot counts here, while showReadyAd skips it and may then show nothing.
     */
    public final boolean hasReadyAd() {
        final NativeAdManager adPool = this.adPool;
        final int nextIndex = adPool.nextIndex(adPool.index);
        for (int i = nextIndex; i < adPool.adapters.length; ++i) {
            if (adPool.adapters[i].ready) {
                return true;
            }
        }
        for (int j = 0; j < nextIndex; ++j) {
            if (adPool.adapters[j].ready) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows at once when a slot is ready. Otherwise it asks the pool to load one, passing the
     * dialog and a callback that shows the ad on success or sets the container to GONE on failure.
     */
    public final void load() {
        if (this.hasReadyAd()) {
            this.showReadyAd();
        }
        else {
            final ResultCallback resultCallback = new ResultCallback() {
                @Override
                public final void onResult(final boolean success) {
                    if (success) {
                        TopOnNativeAd.this.showReadyAd();
                    }
                    else {
                        TopOnNativeAd.this.container.setVisibility(8);
                    }
                }
            };
            // Stamped before the load starts, so that the load time counts toward the tag's delay
            // in showReadyAd.
            this.lastLoadTime = System.currentTimeMillis();
            this.adPool.loadNext(this.placementId, this.loadingDialog, resultCallback);
        }
    }
    
    /**
     * Picks a slot and saves the cursor, then renders that slot's ad either now or after the tag's
     * delay while the dialog shows a loading text.
     */
    public final void showReadyAd() {
        final NativeAdManager adPool = this.adPool;
        final String placementId = this.placementId;
        final int nextIndex = adPool.nextIndex(adPool.index);
        TopOnAdSlot topOnAdSlot = null;
        int fallbackIndex = 0;
        // Search from the next index to the end, then wrap around; the first fallback slot is kept
        // only until another usable slot turns up.
        search: {
            for (int i = nextIndex; i < adPool.adapters.length; ++i) {
                if (adPool.adapters[i].ready) {
                    final TagInfo tagInfo = adPool.adapters[i].getTagInfo(placementId);
                    if (!tagInfo.isBlocked()) {
                        // A fallback slot is held only while nothing is chosen yet. Once one is
                        // held, the next usable slot of any kind, fallback included, wins and ends
                        // the search.
                        if (topOnAdSlot == null && tagInfo.isFallback()) {
                            topOnAdSlot = adPool.adapters[i];
                            fallbackIndex = i;
                        }
                        else {
                            // Example: with slots 0 to 3, a next index of 1, slot 1 a ready
                            // fallback and slot 2 ready and normal, slot 1 is held first, then
                            // slot 2 is chosen and saved as the cursor.
                            adPool.index = i;
                            adPool.saveIndex();
                            topOnAdSlot = adPool.adapters[i];
                            break search;
                        }
                    }
                }
            }
            for (int j = 0; j < nextIndex; ++j) {
                if (adPool.adapters[j].ready) {
                    final TagInfo tagInfo = adPool.adapters[j].getTagInfo(placementId);
                    if (!tagInfo.isBlocked()) {
                        if (topOnAdSlot == null && tagInfo.isFallback()) {
                            topOnAdSlot = adPool.adapters[j];
                            fallbackIndex = j;
                        }
                        else {
                            adPool.index = j;
                            adPool.saveIndex();
                            topOnAdSlot = adPool.adapters[j];
                            break search;
                        }
                    }
                }
            }
            // Reached only when no slot ended the search. The held fallback's position is saved,
            // or with nothing usable the cursor still moves to the next index, so the following
            // call starts past it.
            if (topOnAdSlot != null) {
                adPool.index = fallbackIndex;
                adPool.saveIndex();
            }
            else {
                adPool.index = nextIndex;
                adPool.saveIndex();
            }
        }
        if (topOnAdSlot == null) {
            return;
        }
        // Set before any render, since renderAd and the event callbacks read it.
        this.tracker = topOnAdSlot.getTagInfo(placementId);
        final NativeAd nativeAd = topOnAdSlot.getNative().getNativeAd();
        NativeAd cachedNativeAd = nativeAd;
        // A holder that returns no ad falls back to the ad last cached on this slot, unless that ad
        // has been destroyed since; a fresh ad replaces that cache.
        if (nativeAd == null) {
            cachedNativeAd = topOnAdSlot.cachedNativeAd;
        }
        else {
            topOnAdSlot.cachedNativeAd = nativeAd;
        }
        // With neither a fresh nor a cached ad, nothing is shown, and the pool is asked to load
        // the next ad with no callback waiting on it.
        if (cachedNativeAd == null) {
            this.adPool.loadNext((String)null, (AdCallback)null, (ResultCallback)null);
            return;
        }
        if (this.loadingDialog == null) {
            this.renderAd(cachedNativeAd);
            return;
        }
        final TagInfo tracker = this.tracker;
        long delayMillis;
        // Example: a delay of 3000 ms with a load started 1200 ms ago leaves 1800 ms to wait; with
        // no load time recorded, the full delay applies.
        if ((delayMillis = tracker.getDelayMillis()) > 0L) {
            long remainingDelay;
            if (this.lastLoadTime > 0L) {
                remainingDelay = delayMillis - System.currentTimeMillis() + this.lastLoadTime;
            }
            else {
                remainingDelay = delayMillis;
            }
            // Reset so that a later call not preceded by load waits the full delay again.
            this.lastLoadTime = 0L;
            // When the delay has already passed, execution falls through to the immediate render
            // at the end.
            if (remainingDelay > 0L) {
                this.loadingDialog.show();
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
                // The tag's style picks the base text resource, loading or ad_loading, and the
                // tag's label wraps that text for the dialog.
                this.loadingDialog.showLoadingText(tracker.label(context.getString(stringRes)));
                final NativeAd adToRender = cachedNativeAd;
                // Main-looper handler, so the render runs on the UI thread; once installed, the
                // destroy observer removes its queued messages.
                this.handler = new Handler(Looper.getMainLooper());
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        TopOnNativeAd.this.handler = null;
                        // The destroy observer comes with the first render, so before it a screen
                        // destroyed meanwhile is checked here and gets no ad.
                        if (TopOnNativeAd.this.lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            TopOnNativeAd.this.renderAd(adToRender);
                        }
                    }
                }, remainingDelay);
                return;
            }
        }
        this.renderAd(cachedNativeAd);
    }

    public final void renderAd(final NativeAd nativeAd) {
        // On the first render only, the container's children are replaced by the ad view at full
        // width, wrapped height and centered (gravity 17). The container is also made VISIBLE
        // again, since a failed load may have set it to GONE.
        if (this.adView == null) {
            this.adView = new ATNativeAdView(this.activity);
            this.container.removeAllViews();
            this.container.addView(this.adView, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -2, 17));
            if (this.container.getVisibility() != 0) {
               this.container.setVisibility(0);
            }
            // On destroy, releases the bound ad, detaches this observer and drops any delayed
            // render still queued on the handler.
            this.lifecycleObserver = new LifecycleEventObserver() {
                @Override
                public final void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        final TopOnNativeAd ad = TopOnNativeAd.this;
                        if (ad.nativeAd != null) {
                            ad.nativeAd.destory();
                            ad.adPool.forget(ad.nativeAd);
                        }
                        if (ad.lifecycleObserver != null) {
                            ad.lifecycleOwner.getLifecycle().removeObserver(ad.lifecycleObserver);
                        }
                        final Handler handler = ad.handler;
                        if (handler != null) {
                            handler.removeMessages(0);
                        }
                    }
                }
            };
            this.lifecycleOwner.getLifecycle().addObserver(this.lifecycleObserver);
        }
        // If the same ad is already bound, it is left as is, so a repeat call does not destroy and
        // rebind it.
        if (this.nativeAd != null && this.nativeAd == nativeAd) {
            return;
        }
        // The old ad's views are removed, and the old ad is destroyed and forgotten by the pool
        // before the new one is bound, so only one ad stays live per view.
        this.adView.removeAllViews();
        if (this.nativeAd != null) {
            this.nativeAd.destory();
            this.adPool.forget(this.nativeAd);
        }
        this.nativeAd = nativeAd;
        final ATNativeAdView adView = this.adView;
        // Registers this object so that impressions and clicks of the new ad reach onAdImpressed
        // and onAdClicked.
        this.nativeAd.setNativeEventListener((ATNativeEventListener)this);
        final ATNativePrepareInfo prepareInfo = new ATNativePrepareInfo();
        // Express ads render their own view into adView, and prepare then receives an empty
        // prepare info.
        if (this.nativeAd.isNativeExpress()) {
            this.nativeAd.renderAdContainer(adView, (View)null);
        }
        else {
            // Inflated without attaching, since renderAdContainer later places it into adView.
            final View adLayout = LayoutInflater.from(this.activity).inflate(R.layout.topon_native, (ViewGroup)adView, false);
            final Context context = this.activity;
            final IATThirdPartyMaterial adMaterial = this.nativeAd.getAdMaterial();
            final TextView titleView = (TextView)adLayout.findViewById(R.id.native_ad_title);
            final TextView descView = (TextView)adLayout.findViewById(R.id.native_ad_desc);
            final TextView ctaView = (TextView)adLayout.findViewById(R.id.native_ad_install_btn);
            final TextView adFromView = (TextView)adLayout.findViewById(R.id.native_ad_from);
            final FrameLayout iconContainer = (FrameLayout)adLayout.findViewById(R.id.native_ad_image);
            final FrameLayout contentImageArea = (FrameLayout)adLayout.findViewById(R.id.native_ad_content_image_area);
            final ATNativeImageView adChoiceView = (ATNativeImageView)adLayout.findViewById(R.id.native_ad_logo);
            final ArrayList<View> list = new ArrayList<View>();
            if (this.tracker != null && this.tracker.hasFlag("adm")) {
                adLayout.findViewById(R.id.native_ad_mark).setVisibility(0);
            }
            final String title = adMaterial.getTitle();
            final String descriptionText = adMaterial.getDescriptionText();
            final View adIconView = adMaterial.getAdIconView();
            final String iconImageUrl = adMaterial.getIconImageUrl();
            final String callToActionText = adMaterial.getCallToActionText();
            View adMediaView = null;
            // A NullPointerException from the SDK here is treated like having no media view, so
            // the video or main image path below is used instead.
            try {
                adMediaView = adMaterial.getAdMediaView(contentImageArea);
            }
            catch (NullPointerException ex) {}
            final String adChoiceIconUrl = adMaterial.getAdChoiceIconUrl();
            final String adFrom = adMaterial.getAdFrom();
            final View adLogoView = adMaterial.getAdLogoView();
            if (this.hideContentArea) {
                contentImageArea.setVisibility(8);
            }
            titleView.setText(title);
            prepareInfo.setTitleView(titleView);
            list.add((View)titleView);
            descView.setText(descriptionText);
            prepareInfo.setDescView(descView);
            list.add((View)descView);
            // An empty call-to-action text hides the button, but the button stays registered as
            // the CTA and in the click list.
            if (!TextUtils.isEmpty((CharSequence)callToActionText)) {
                ctaView.setText(callToActionText);
            }
            else {
                ctaView.setVisibility(8);
            }
            prepareInfo.setCtaView(ctaView);
            list.add((View)ctaView);
            final ATNativeImageView iconImageView = new ATNativeImageView(context);
            // The SDK's own icon view is used when one is offered; otherwise a new image view
            // loads the icon URL.
            if (adIconView == null) {
                iconContainer.addView((View)iconImageView);
                iconImageView.setImage(iconImageUrl);
                prepareInfo.setIconView((View)iconImageView);
                list.add((View)iconImageView);
            }
            else {
                iconContainer.addView(adIconView);
                prepareInfo.setIconView(adIconView);
                list.add(adIconView);
            }
            // The media area's layout height is reused, at full width, for whichever media child
            // is added below.
            final int height = contentImageArea.getLayoutParams().height;
            if (adMediaView != null) {
                // A view can have only one parent, so the media view is detached from any earlier
                // parent before being added here.
                if (adMediaView.getParent() != null) {
                    ((ViewGroup)adMediaView.getParent()).removeView(adMediaView);
                }
                final FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(-1, height);
                mediaParams.gravity = 17;
                adMediaView.setLayoutParams((ViewGroup.LayoutParams)mediaParams);
                contentImageArea.addView(adMediaView, (ViewGroup.LayoutParams)mediaParams);
                list.add(adMediaView);
            }
            else if (!TextUtils.isEmpty((CharSequence)adMaterial.getVideoUrl())) {
                final String videoUrl = adMaterial.getVideoUrl();
                final VideoView videoView = new VideoView(context);
                videoView.setVideoURI(Uri.parse(videoUrl));
                videoView.setOnPreparedListener(new VideoPreparedListener());
                videoView.start();
                final FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(-1, height);
                videoParams.gravity = 17;
                videoView.setLayoutParams((ViewGroup.LayoutParams)videoParams);
                contentImageArea.addView((View)videoView, (ViewGroup.LayoutParams)videoParams);
                list.add((View)videoView);
            }
            else {
                final ATNativeImageView mainImageView = new ATNativeImageView(context);
                mainImageView.setImage(adMaterial.getMainImageUrl());
                final FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-1, height);
                mainImageView.setLayoutParams((ViewGroup.LayoutParams)imageParams);
                contentImageArea.addView((View)mainImageView, (ViewGroup.LayoutParams)imageParams);
                // Only the main image is passed to prepare as the main image view; media and video
                // views go into the click list alone.
                prepareInfo.setMainImageView((View)mainImageView);
                list.add((View)mainImageView);
            }
            if (!TextUtils.isEmpty((CharSequence)adFrom)) {
                adFromView.setText(adFrom);
            }
            else {
                adFromView.setVisibility(8);
            }
            prepareInfo.setAdFromView(adFromView);
            // An ad choice icon URL takes priority. Otherwise the SDK's logo view goes into the
            // logo container if the layout has one; with neither, no logo view is set.
            if (!TextUtils.isEmpty((CharSequence)adChoiceIconUrl)) {
                adChoiceView.setImage(adChoiceIconUrl);
                prepareInfo.setAdLogoView((View)adChoiceView);
            }
            else if (adLogoView != null) {
                final FrameLayout logoContainer = (FrameLayout)adLayout.findViewById(R.id.native_ad_logo_container);
                if (logoContainer != null) {
                    logoContainer.setVisibility(0);
                    logoContainer.addView(adLogoView);
                    prepareInfo.setAdLogoView(adLogoView);
                }
            }
            // Converts 40 by 10 dp to pixels with rounding: at density 2.75 this gives 110 by 28,
            // since 27.5 + 0.5 truncates to 28. Gravity 85 is bottom right.
            final FrameLayout.LayoutParams choiceViewLayoutParams = new FrameLayout.LayoutParams((int)(context.getResources().getDisplayMetrics().density * 40.0f + 0.5f), (int)(context.getResources().getDisplayMetrics().density * 10.0f + 0.5f));
            choiceViewLayoutParams.gravity = 85;
            prepareInfo.setChoiceViewLayoutParams(choiceViewLayoutParams);
            // The title, description, CTA, icon and media views are clickable; the source text and
            // the logo are not.
            prepareInfo.setClickViewList(list);
            this.nativeAd.renderAdContainer(adView, adLayout);
        }
        // Binds the rendered views to the ad through prepare, for both express and custom layouts.
        this.nativeAd.prepare(adView, prepareInfo);
    }
    
    @Override
    public final void onAdVideoStart(final ATNativeAdView atNativeAdView) {
    }
    
    @Override
    public final void onAdVideoEnd(final ATNativeAdView atNativeAdView) {
    }
    
    @Override
    public final void onAdVideoProgress(final ATNativeAdView atNativeAdView, final int progress) {
    }
    
    @Override
    public final void onAdImpressed(final ATNativeAdView atNativeAdView, final ATAdInfo adInfo) {
        // Reports the impression with the network id, then asks the pool for the next ad with no
        // callback attached.
        this.tracker.report("imp", String.valueOf(adInfo.getNetworkFirmId()), 3);
        this.adPool.loadNext((String)null, (AdCallback)null, (ResultCallback)null);
    }
    
    @Override
    public final void onAdClicked(final ATNativeAdView atNativeAdView, final ATAdInfo adInfo) {
        // Reports every click, with no guard against repeats, unlike the once-per-load click guard
        // in the open ad.
        this.tracker.report("click", String.valueOf(adInfo.getNetworkFirmId()), 3);
    }
}
