/*
 * Base class for every test here. One method resets the static config, ad and screen state,
 * together with the system properties that tests set, so no state from one test reaches the next.
 */
package com.garrovex.cast;

import com.anythink.core.api.ATSDK;
import com.garrovex.cast.ads.adapter.topon.TopOnAdSlot;
import com.garrovex.cast.ads.adapter.topon.TopOnOpenAd;
import com.garrovex.cast.ads.adapter.topon.TopOnScreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.NativeAdManager;
import config.ConfigStore;
import config.FlagHolder;

/**
 * Robolectric starts a new App for each test, while static state lives on between tests: this
 * clears it around each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Running both before and after means a test that fails midway still leaves nothing behind,
     * and the first test in the JVM also starts from cleared state.
     */
    @Before
    @After
    public void clearStatics() {
        ConfigStore.prefs = null;
        ConfigStore.cachedConfig = null;
        ConfigStore.configUpdated.setValue(false);
        FlagHolder.flag.setValue(false);
        AppState.expiry = null;
        ControlActivity.connectedDevice = null;
        NativeAdManager.instance = null;
        NativeAdManager.fallbackInstance = null;
        TopOnAdSlot.fbSlot = TopOnAdSlot.admSlot = TopOnAdSlot.natAdSlot = null;
        TopOnScreenAd.fbAd = TopOnScreenAd.otherAd = TopOnScreenAd.instance = null;
        TopOnOpenAd.instance = null;
        // The SDK switches that ad tests set are reset, so a failing or slow load never carries
        // over into another test.
        ATSDK.failLoads = ATSDK.expressNative = false;
        ATSDK.loadDelayMs = 0;
        System.clearProperty("cast.config.url");
        System.clearProperty("cast.tvs");
    }
}
