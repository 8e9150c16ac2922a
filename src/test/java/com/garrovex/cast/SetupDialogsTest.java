/*
 * Tests the setup dialogs that MainActivity opens as fragments tagged p1Dlg, p2Dlg and p3Dlg,
 * running from brand choice through Wi-Fi to private mode. Also tests the pattern dialog behind
 * the private mode switch. open marks config updated and ads ready before building MainActivity,
 * and keeps its controller. dialog runs queued main-thread work first, so pending fragment
 * transactions finish before the lookup. draw feeds touch events to the pattern view as if a
 * finger traced the dots.
 */
package com.garrovex.cast;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.anythink.core.api.ATSDK;
import com.garrovex.cast.ads.adapter.topon.TopOnAdSlot;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

import app.ads.AdManager;
import app.ads.NativeAdManager;
import app.ui.dialog.PasswordDialogFragment;
import config.ConfigStore;
import config.FlagHolder;
import config.RemoteConfig;

public class SetupDialogsTest extends AppTestBase {

    /**
     * Holds the latest MainActivity controller; each open replaces it, and dialog lookups and
     * recreate go through it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity open() {
        ConfigStore.configUpdated.setValue(true);
        AdManager.instance.readyState.setValue(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private DialogFragment dialog(String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View click(DialogFragment dialog, int id) {
        View view = dialog.requireView().findViewById(id);
        view.performClick();
        return view;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void brandDialogLeadsToWifiThenPrivateDialog() {
        MainActivity activity = open();
        DialogFragment brands = dialog("p1Dlg");
        View lg = click(brands, R.id.tv_lg);
        View mi = click(brands, R.id.tv_mi);
        // Choosing mi deselects lg, so only one brand is selected at a time.
        assertTrue(mi.isSelected() && !lg.isSelected());
        click(brands, R.id.next);
        DialogFragment wifi = dialog("p2Dlg");
        assertNull(dialog("p1Dlg"));
        // No Wi-Fi is connected yet, so the second dialog's title reads as disconnected.
        assertEquals(activity.getString(R.string.wifi_disconnected), text(wifi, R.id.mtitle2));
        click(wifi, R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.garrovex.cast"));
        // Connecting Wi-Fi through the connectivity shadow before pressing next makes the private
        // mode dialog report it as connected.
        shadowOf((ConnectivityManager) App.instance.getSystemService(ConnectivityManager.class)).setNetworkInfo(TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(wifi, R.id.next);
        DialogFragment privateMode = dialog("p3Dlg");
        assertEquals(activity.getString(R.string.wifi_connected), text(privateMode, R.id.mtitle2));
        click(privateMode, R.id.next);
        assertNull(dialog("p3Dlg"));
        // Once the chain is done, recreating the activity does not start it again.
        controller.recreate();
        assertNull(dialog("p1Dlg"));
    }

    @Test
    public void configKeysP2AndP3SkipTheirSteps() throws Exception {
        // The config is set directly through cachedConfig. "p3" false ends the chain after the
        // Wi-Fi step, and "p2" false ends it after the brand step.
        ConfigStore.cachedConfig = new RemoteConfig(new JSONObject("{\"p3\":false}"));
        open();
        click(dialog("p1Dlg"), R.id.next);
        click(dialog("p2Dlg"), R.id.next);
        assertNull(dialog("p2Dlg"));
        assertNull(dialog("p3Dlg"));
        ConfigStore.cachedConfig = new RemoteConfig(new JSONObject("{\"p2\":false}"));
        open();
        click(dialog("p1Dlg"), R.id.next);
        assertNull(dialog("p1Dlg"));
        assertNull(dialog("p2Dlg"));
    }

    @Test
    public void nextWaitsForTheNativeAdAtMostSixSeconds() {
        // Turns "p" off. Each round clears the native slot and the fallback pool, so the dialog
        // waits for a new load.
        ConfigStore.getPrefs().edit().putBoolean("p", false).commit();
        for (long delay : new long[] {1000, 60000}) {
            ATSDK.loadDelayMs = delay;
            NativeAdManager.fallbackInstance = null;
            TopOnAdSlot.natAdSlot = null;
            MainActivity activity = open();
            TextView next = dialog("p1Dlg").requireView().findViewById(R.id.next);
            assertFalse(next.isEnabled());
            assertEquals(activity.getString(R.string.loading), next.getText().toString());
            // Worked example: a 1000 ms load leaves next disabled at 500 ms and enabled at 1000
            // ms. A 60000 ms load is cut off at 6000 ms, so next is still disabled at 5500 ms.
            ShadowLooper.idleMainLooper(Math.min(delay, 6000) - 500, TimeUnit.MILLISECONDS);
            assertFalse(next.isEnabled());
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertTrue(next.isEnabled());
            assertEquals(activity.getString(R.string.next), next.getText().toString());
        }
    }

    private DialogFragment privateDialog() {
        open();
        click(dialog("p1Dlg"), R.id.next);
        click(dialog("p2Dlg"), R.id.next);
        return dialog("p3Dlg");
    }

    /**
     * Returns null when no pattern dialog is showing.
     */
    private PasswordDialogFragment passwordDialog() {
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PasswordDialogFragment) {
                return (PasswordDialogFragment) fragment;
            }
        }
        return null;
    }

    /** Drags a finger in straight strokes over the dots, numbered 0..8 row by row, then lifts it. */
    private static void draw(PasswordDialogFragment dialog, String dots) {
        // Dot n sits at column n % 3 and row n / 3, at its cell's centre. Each stroke takes ten
        // steps, and the last index repeats the final dot. For "246" on a 300 px view, 21 points
        // run from (250, 50) through (150, 150) to (50, 250).
        View view = dialog.unlockView;
        if (view.getWidth() == 0) {
            // A view that has not been laid out gets 300 by 300, so the cells have a size.
            view.layout(0, 0, 300, 300);
        }
        float cell = view.getWidth() / 3f;
        for (int i = 0; i <= dots.length() * 10 - 10; i++) {
            int from = dots.charAt(i / 10) - '0';
            int to = dots.charAt(Math.min(i / 10 + 1, dots.length() - 1)) - '0';
            float x = (from % 3 + (to % 3 - from % 3) * (i % 10) / 10f + 0.5f) * cell;
            float y = (from / 3 + (to / 3 - from / 3) * (i % 10) / 10f + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void privateModeSetsThePatternOnceThenAcceptsOnlyIt() {
        DialogFragment privateMode = privateDialog();
        CompoundButton privateSwitch = (CompoundButton) click(privateMode, R.id.privateSwitch);
        PasswordDialogFragment password = passwordDialog();
        // A diagonal pattern, drawn in straight strokes over the corners of the cells between.
        draw(password, "246");
        draw(password, "0125");
        assertEquals(App.instance.getString(R.string.pattern_mismatch), password.result.getText().toString());
        draw(password, "246");
        draw(password, "246");
        // The stored password is the dots drawn, in order.
        assertEquals("246", ConfigStore.getPrefs().getString("_pw", null));
        assertTrue(FlagHolder.flag.getValue() && privateSwitch.isChecked());
        assertNull(passwordDialog());

        // Turning the switch off asks for no pattern.
        click(privateMode, R.id.privateSwitch);
        assertFalse(FlagHolder.flag.getValue());
        assertNull(passwordDialog());

        // Turning it on again with a pattern stored asks for that pattern. A wrong one shows the
        // message; the right one turns the flag on.
        click(privateMode, R.id.privateSwitch);
        password = passwordDialog();
        draw(password, "0125");
        assertEquals(App.instance.getString(R.string.wrong_password), password.result.getText().toString());
        draw(password, "246");
        assertTrue(FlagHolder.flag.getValue() && privateSwitch.isChecked());
    }

    @Test
    public void closingThePatternDialogTurnsTheSwitchBackOff() {
        DialogFragment privateMode = privateDialog();
        // Runs once with no stored pattern and once with a pattern that differs from the one
        // drawn; putString with null removes the key.
        for (String stored : new String[] {null, "0124"}) {
            ConfigStore.getPrefs().edit().putString("_pw", stored).commit();
            CompoundButton privateSwitch = (CompoundButton) click(privateMode, R.id.privateSwitch);
            PasswordDialogFragment password = passwordDialog();
            draw(password, "0125");
            // Closing midway unchecks the switch, leaves the flag off and keeps the stored pattern
            // as it was; in the null case nothing is saved.
            click(password, R.id.close);
            assertFalse(privateSwitch.isChecked() || FlagHolder.flag.getValue());
            assertEquals(stored, ConfigStore.getPrefs().getString("_pw", null));
        }
    }
}
