/*
 * Tests the native ads that screens show in adContainer. The ads come from a NativeAdManager pool
 * that cycles over slots and saves its place as natIdx. Some tests build a TopOnNativeAd on a
 * screen's container and call showReadyAd directly, with an optional MaskAdCallback for the delay
 * mask. Tag entries in the config set each slot's delay, label, fallback and blocked flags.
 */
package com.garrovex.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.garrovex.cast.ads.adapter.topon.TopOnNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.ads.AdManager;
import app.ads.NativeAdManager;
import config.ConfigStore;
import overlay.MaskAdCallback;

public class NativeAdTest extends AdsTestBase {

    @Test
    public void screensRotateOverTheSlotsFromTheSavedIndex() {
        adsOn("{}");
        ListActivity list = start(ListActivity.class);
        // The first screen gets the fb slot, at index 0.
        assertEquals("Ad for native_fb", adTitle(list));
        TextView cta = list.findViewById(R.id.native_ad_install_btn);
        assertEquals("Open", cta.getText().toString());
        // A new start reads the saved index; the impression has loaded the next slot meanwhile.
        NativeAdManager.instance = null;
        // Trace of the rotation: index 0 gave fb, the saved 1 gives admob, and wrapping back to 0
        // gives fb again.
        assertEquals("Ad for native_admob", adTitle(start(DeviceListActivity.class)));
        assertEquals(1, ConfigStore.getPrefs().getInt("natIdx", -1));
        assertEquals("Ad for native_fb", adTitle(start(ControlActivity.class)));
    }

    @Test
    public void failedLoadsHideTheContainerWithItsMask() {
        // Both list slots have a 3000 ms delay, yet start runs only the work due now. So failed
        // loads hide the container before any delay has run out.
        adsOn("{tags:{nat_fb_list_1:{delay:3000},nat_adm_list_1:{delay:3000}}}");
        ATSDK.failLoads = true;
        ListActivity list = start(ListActivity.class);
        assertEquals(View.GONE, list.findViewById(R.id.adContainer).getVisibility());
        assertFalse(list.findViewById(R.id.natAdMask).isShown());
    }

    @Test
    public void fallbackSlotOnlyWhenNoOtherAndBlockedSlotNever() {
        // The fb slot is marked fallback, yet it is shown because nothing else has loaded.
        adsOn("{tags:{nat_fb_list_1:{fallback:true}}}");
        ListActivity list = start(ListActivity.class);
        assertEquals("Ad for native_fb", adTitle(list));
        NativeAdManager pool = NativeAdManager.getInstance();
        TopOnNativeAd ad = new TopOnNativeAd(list, "list", list, list.findViewById(R.id.adContainer), pool, null);
        // Pointing the pool at index 1 makes the next show take the admob slot.
        pool.index = 1;
        ad.showReadyAd();
        assertEquals("Ad for native_admob", adTitle(list));
        // A new config arrives mid-test with admob blocked, so the next show falls back to fb and
        // the saved index returns to 0.
        adsOn("{tags:{nat_fb_list_1:{fallback:true},nat_adm_list_1:{blocked:true}}}");
        ad.showReadyAd();
        assertEquals("Ad for native_fb", adTitle(list));
        assertEquals(0, ConfigStore.getPrefs().getInt("natIdx", -1));
    }

    @Test
    public void anAdDestroyedOnReplacementIsNotShownAgainFromItsSlot() {
        adsOn("{}");
        ListActivity list = start(ListActivity.class);
        // Loads fail from here on, so only ads already in the pool can be shown.
        ATSDK.failLoads = true;
        NativeAdManager pool = NativeAdManager.getInstance();
        TopOnNativeAd ad = new TopOnNativeAd(list, "list", list, list.findViewById(R.id.adContainer), pool, null);
        ad.showReadyAd();
        ShadowLooper.idleMainLooper();
        assertEquals("Ad for native_admob", adTitle(list));
        // the fb slot's holder is empty: its cached ad, still live, replaces and destroys the admob ad
        ad.showReadyAd();
        ShadowLooper.idleMainLooper();
        assertEquals("Ad for native_fb", adTitle(list));
        ad.showReadyAd();
        ShadowLooper.idleMainLooper();
        assertEquals("Ad for native_fb", adTitle(list));
    }

    @Test
    public void aScreenClosedDuringTheDelayGetsNoAd() {
        adsOn("{tags:{nat_fb_list_1:{delay:3000}}}");
        // Ready is set false before the screen opens; the pool is filled by the explicit loadNext
        // instead.
        AdManager.instance.readyState.setValue(false);
        ActivityController<ListActivity> screen = Robolectric.buildActivity(ListActivity.class).setup();
        ListActivity list = screen.get();
        NativeAdManager pool = NativeAdManager.getInstance();
        pool.loadNext(null, null, null);
        ShadowLooper.idleMainLooper();
        TopOnNativeAd ad = new TopOnNativeAd(list, "list", list, list.findViewById(R.id.adContainer), pool,
                new MaskAdCallback(list.findViewById(R.id.natAdMask), list.findViewById(R.id.adText)));
        ad.showReadyAd();
        // The screen is destroyed inside the 3000 ms delay, so once the delay passes the ad must
        // hold no native ad.
        screen.destroy();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(ad.nativeAd);
    }

    @Test
    public void delayWaitsWhatIsLeftSinceTheLoadBehindTheMaskThenTheAdAlone() {
        adsOn("{tags:{nat_fb_list_1:{delay:3000,label:Wait}}}");
        AdManager.instance.readyState.setValue(false);
        ListActivity list = start(ListActivity.class);
        NativeAdManager pool = NativeAdManager.getInstance();
        pool.loadNext(null, null, null);
        ShadowLooper.idleMainLooper();
        View mask = list.findViewById(R.id.natAdMask);
        TopOnNativeAd ad = new TopOnNativeAd(list, "list", list, list.findViewById(R.id.adContainer), pool,
                new MaskAdCallback(mask, list.findViewById(R.id.adText)));
        // The load is dated 1200 ms back, so 1800 ms of the 3000 ms delay remain. At 1500 ms there
        // is no ad yet; at 1850 ms the ad shows and the mask hides.
        ad.lastLoadTime = System.currentTimeMillis() - 1200;
        ad.showReadyAd();
        assertTrue(mask.isShown());
        assertEquals("Wait", ((TextView) list.findViewById(R.id.adText)).getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(adTitle(list));
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertEquals("Ad for native_fb", adTitle(list));
        assertFalse(mask.isShown());
    }
}
