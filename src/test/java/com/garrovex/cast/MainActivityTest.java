/*
 * Checks that the app starts with AdManager bound to the running App, and that MainActivity
 * inflates its two entry buttons.
 */
package com.garrovex.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.ads.AdManager;
import config.ConfigStore;

public class MainActivityTest extends AppTestBase {

    @Test
    public void appStartsAndMainActivityShowsItsEntries() {
        // Compares references: AdManager must hold this very App instance.
        assertTrue(AdManager.instance.application == App.instance);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Videos", ((Button) activity.findViewById(R.id.main_videos)).getText().toString());
        assertEquals("Devices", ((Button) activity.findViewById(R.id.main_devices)).getText().toString());
        // Any value passes, true or false; only an unset value fails.
        assertTrue(ConfigStore.configUpdated.getValue() != null);
    }
}
