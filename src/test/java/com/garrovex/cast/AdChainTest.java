/*
 * Tests AdChain, which tries an array of AdUnit in an order set by its mode and an optional key
 * whose index is kept in ConfigStore prefs under "rndAds." plus the key. Hand-made Unit objects
 * let a test set whether each unit is loaded, skipped or shows successfully. Two tests use the
 * real activity and AdManager through AdsTestBase helpers: one checks that an ad screen sits
 * between two dialogs, the other checks how the screenAds config orders the screen chain.
 */
package com.garrovex.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.garrovex.cast.ads.adapter.topon.TopOnScreenAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.AdCallback;
import app.ads.AdChain;
import app.ads.AdManager;
import app.ads.AdResultCallback;
import app.ads.AdUnit;
import app.ads.ResultCallback;
import config.ConfigStore;

public class AdChainTest extends AdsTestBase {
    /**
     * Shared by every Unit, so a test can read the order in which units were shown across the
     * whole chain.
     */
    final List<Unit> shown = new ArrayList<>();
    final List<Boolean> results = new ArrayList<>();

    class Unit implements AdUnit {
        boolean loaded, skip, shows = true;
        int loads;

        public boolean isLoaded() { return loaded; }
        /**
         * Every load counts itself and fails at once, so a chain load never succeeds.
         */
        public void load(String s, AdCallback c, ResultCallback r) { loads++; r.onResult(false); }
        public boolean shouldSkip(String s) { return skip; }
        public void show(long t, String s, Activity a, AdCallback c, AdResultCallback r) {
            shown.add(this);
            r.onShowResult(shows);
        }
    }

    Unit[] units(int n) {
        Unit[] units = new Unit[n];
        for (int i = 0; i < n; i++) units[i] = new Unit();
        return units;
    }

    @Test
    public void dialogNextShowsAnInterstitialThenTheNextStep() {
        // Clicking next on the first dialog shows an ad screen, and the second dialog appears only
        // after that screen is closed. The admfb index is then stored as 0.
        adsOn("{tags:{opn_adm_open_1:{blocked:true}}}");
        MainActivity main = start(MainActivity.class);
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.findFragmentByTag("p1Dlg").requireView().findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        View screen = OpenAdTest.adScreen(main);
        assertNull(fragments.findFragmentByTag("p2Dlg"));
        OpenAdTest.close(screen);
        ShadowLooper.idleMainLooper();
        assertNotNull(fragments.findFragmentByTag("p2Dlg"));
        assertEquals(0, ConfigStore.getPrefs().getInt("rndAds.admfb", -1));
    }

    @Test
    public void modeThreeRestoresTheIndexAndFallsBackInRotationOrder() {
        // Mode 3 with the stored index 0, units 0 and 2 loaded, and unit 2 failing to show. The
        // chain shows unit 2 and then unit 0, reports a single true result, and the stored index
        // reads back as 0.
        ConfigStore.getPrefs().edit().putInt("rndAds.k", 0).commit();
        Unit[] u = units(3);
        u[0].loaded = u[2].loaded = true;
        u[2].shows = false;
        new AdChain(u, 3, "k").show(0, "p", null, null, results::add);
        assertEquals(Arrays.asList(u[2], u[0]), shown);
        assertEquals(List.of(true), results);
        assertEquals(0, ConfigStore.getPrefs().getInt("rndAds.k", -1));
        // A stored index of 3 with only two units gives a first index of 0.
        ConfigStore.getPrefs().edit().putInt("rndAds.k", 3).commit();
        assertEquals(0, new AdChain(units(2), 3, "k").firstIndex());
    }

    @Test
    public void skippedHeadGoesLastUnlessAlone() {
        Unit[] u = units(2);
        u[0].loaded = u[1].loaded = u[0].skip = true;
        // With both units loaded and the head skipped, the first show goes to unit 1. Once unit 1
        // is unloaded, the skipped head is the only choice and is shown.
        AdChain chain = new AdChain(u, 1, null);
        chain.show(0, "p", null, null, results::add);
        u[1].loaded = false;
        chain.show(0, "p", null, null, results::add);
        assertEquals(Arrays.asList(u[1], u[0]), shown);
    }

    @Test
    public void tryLoadStopsAfterAFullTurn() {
        Unit[] u = units(3);
        // Every load fails, so the chain stops after three loads in all, one of them on unit 2,
        // and reports false once.
        new AdChain(u, 2, null).load("p", null, results::add);
        assertEquals(List.of(false), results);
        assertEquals(3, u[0].loads + u[1].loads + u[2].loads);
        assertEquals(1, u[2].loads);
    }

    @Test
    public void screenAdsOrdersTheScreenChain() {
        // The screen chain's outer array holds an inner chain first and the other ad second. The
        // inner chain keeps the order listed in screenAds.
        adsOn("{screenAds:'admob,fb'}");
        AdUnit[] outer = AdManager.getAdChain().ads;
        assertSame(TopOnScreenAd.otherAd, outer[1]);
        assertEquals(Arrays.asList(TopOnScreenAd.getAdmobAd(), TopOnScreenAd.fbAd), Arrays.asList(((AdChain) outer[0]).ads));
        // Clearing adChain makes getAdChain build the chain again. Without screenAds, the two
        // screen ads come in the reverse order.
        AdManager.instance.adChain = null;
        adsOn("{}");
        assertEquals(Arrays.asList(TopOnScreenAd.fbAd, TopOnScreenAd.getAdmobAd()),
                Arrays.asList(((AdChain) AdManager.getAdChain().ads[0]).ads));
    }
}
