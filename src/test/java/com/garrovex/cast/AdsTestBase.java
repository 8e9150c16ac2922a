/*
 * Sets up the ad tests: adsOn stores a config string and turns ads on, start opens an activity and
 * runs its queued main-thread work, and adTitle reads the native ad that the activity shows.
 */
package com.garrovex.cast;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.ads.AdManager;
import config.ConfigStore;

/** Ads on: a config (lenient JSON) as a fetch would store it, with "r": false, and ads ready. */
abstract class AdsTestBase extends AppTestBase {

    /**
     * The cached config is dropped after the write, so the new string takes effect even when a
     * test calls this a second time. commit writes synchronously, so later reads already see the
     * values.
     */
    static void adsOn(String config) {
        ConfigStore.getPrefs().edit().putBoolean("p", false).putString("_s", config).commit();
        ConfigStore.cachedConfig = null;
        ConfigStore.configUpdated.setValue(true);
        AdManager.instance.readyState.setValue(true);
    }

    static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The native ad title shown in the screen's adContainer, null when none. */
    static String adTitle(Activity activity) {
        TextView title = activity.findViewById(R.id.adContainer).findViewById(R.id.native_ad_title);
        return title == null ? null : title.getText().toString();
    }
}
