/*
 * Drives the app's remote config fetch against a local HTTP server and checks three things: what
 * ConfigStore keeps, the expiry dialog that MainActivity shows, and how the install referrer
 * listener marks ads ready. startWith serves a JSON file, points cast.config.url at it and waits
 * for configUpdated. clickExpiry makes the store page resolvable and presses the dialog's button.
 * The lazy application is created only at the first getApplication call or activity build, so
 * properties set before that are in place when the App starts.
 */
package com.garrovex.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import app.ads.AdManager;
import app.ads.ReferrerListener;
import config.ConfigCallback;
import config.ConfigStore;
import config.RemoteConfig;
import configserver.ConfigServer;

/** Remote config, the expiry notice and the install referrer. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConfigJobsTest extends AppTestBase {

    /**
     * Holds each test's config file and deletes it once the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void appFetchStoresAnswerAndExpiryButtonOpensStorePage() throws Exception {
        // The answer carries id 7, "r" and "nad" set to true, an expiry with its own message and
        // package, and a nested config; each part is checked below.
        SharedPreferences prefs = startWith("{\"id\":7,\"r\":true,\"nad\":true,\"expired\":true,"
                + "\"log\":\"Update now\",\"pkg\":\"com.example.next\",\"config\":{\"openAdTimeout\":5000}}");
        assertEquals(7, prefs.getLong("id", 0));
        // An answer with "r" true is stored as the preference "p" true.
        assertTrue(prefs.getBoolean("nad", false) && prefs.getBoolean("p", false));
        assertEquals(5000, ConfigStore.getConfig().config.optInt("openAdTimeout"));
        // The expiry is not forced, so the dialog stays cancelable and the activity keeps running
        // after the click.
        clickExpiry("Update now", "com.example.next", false);
    }

    @Test
    public void unreadableAnswerStoresNothing() throws Exception {
        SharedPreferences prefs = startWith("not json");
        assertFalse(prefs.contains("id") || prefs.contains("_s"));
        assertFalse(prefs.contains("nad") || prefs.contains("p"));
    }

    @Test
    public void forcedExpiryOpensOwnStorePageAndFinishes() {
        // Setting the expiry and configUpdated directly skips the fetch. With force set, the
        // dialog cannot be cancelled and the click also finishes the activity.
        AppState.expiry = new AppState.ExpiryInfo();
        AppState.expiry.message = "Expired";
        AppState.expiry.force = true;
        ConfigStore.configUpdated.setValue(true);
        clickExpiry("Expired", RuntimeEnvironment.getApplication().getPackageName(), true);
    }

    @Test
    public void nextStartWithPersonalizedOffShowsExpiryAnsweredAfterMainActivityOpened() throws Exception {
        startWith("{\"r\":false}");
        ConfigStore.configUpdated.setValue(false);
        // Opens an ephemeral loopback port with a backlog of one. The request waits unanswered
        // until the test writes, and the 10 s timeout makes accept fail instead of hanging.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            held.setSoTimeout(10000);
            System.setProperty("cast.config.url", "http://127.0.0.1:" + held.getLocalPort());
            // Calling onCreate again stands for the next app start. configUpdated is already true
            // before any answer arrives, from the config that the first fetch stored.
            RuntimeEnvironment.getApplication().onCreate();
            assertTrue(ConfigStore.configUpdated.getValue());
            // The activity opens before the server replies, so the expiry must reach a screen that
            // is already showing.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            try (Socket fetch = held.accept()) {
                // A bare HTTP/1.0 reply with no headers; closing the socket ends the body.
                fetch.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"expired\":true}".getBytes("UTF-8"));
            }
            // Allows up to 100 rounds of 50 ms, running main-thread work in each, for the answer
            // to set AppState.expiry.
            for (int i = 0; i < 100 && AppState.expiry == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // The answer has no "log" or "pkg", so the dialog shows the default message and links
            // to the app's own store page.
            clickExpiry(activity, "Current version is expired.", activity.getPackageName(), false);
        }
    }

    @Test
    public void noAdsAndPersonalizedRules() throws Exception {
        // Creates the lazy App before ConfigStore is used.
        RuntimeEnvironment.getApplication();
        ConfigCallback callback = new ConfigCallback(new AppState());
        // Trace of the three answers: {"r":true} stores "p" true and no "nad". Then {"nad":true}
        // turns no-ads on and personalized off. A later {"r":true} turns no-ads off again, yet
        // leaves personalized off.
        callback.onConfigReceived(true, new JSONObject("{\"r\":true}"));
        assertFalse(ConfigStore.getPrefs().contains("nad"));
        assertTrue(ConfigStore.getPrefs().getBoolean("p", false));
        callback.onConfigReceived(true, new JSONObject("{\"nad\":true}"));
        assertTrue(ConfigStore.isNoAds());
        assertFalse(ConfigStore.isPersonalized());
        callback.onConfigReceived(true, new JSONObject("{\"r\":true}"));
        assertFalse(ConfigStore.isNoAds());
        assertFalse(ConfigStore.isPersonalized());
    }

    @Test
    public void tagNamesAndLookup() throws Exception {
        RuntimeEnvironment.getApplication();
        // Index 1 gives nat_adm_list_1, while index 5 gives nat_oth_list_1, which ends in 1 rather
        // than 5.
        assertEquals("nat_adm_list_1", RemoteConfig.buildTagName("list", "nat", 1));
        assertEquals("nat_oth_list_1", RemoteConfig.buildTagName("list", "nat", 5));
        // With t_nat_list set, index 2 finds the nat_fb_list_2 entry and its 500 ms delay. Index 1
        // finds no entry in tags and gets 0.
        ConfigStore.getPrefs().edit().putBoolean("t_nat_list", true).commit();
        RemoteConfig config = new RemoteConfig(
                new JSONObject("{\"tags\":{\"nat_fb_list_2\":{\"delay\":500}}}"));
        assertEquals(500, config.getTagInfoByType("list", "nat", 2).getDelayMillis());
        assertEquals(0, config.getTagInfoByType("list", "nat", 1).getDelayMillis());
    }

    @Test
    public void referrerStoredOnOkAndUnsupportedReadyAlways() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ConfigStore.getPrefs();
        // The App's own client finds no store app here: FEATURE_NOT_SUPPORTED.
        assertTrue(AdManager.instance.readyState.getValue() && prefs.getBoolean("ref", false));
        // Prefs and readiness are reset so each listener's effect is seen alone.
        // SERVICE_UNAVAILABLE still sets ready but stores no "ref".
        prefs.edit().clear().commit();
        AdManager.instance.readyState.setValue(false);
        new ReferrerListener(AdManager.instance, InstallReferrerClient.newBuilder(app).build())
                .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE);
        assertTrue(AdManager.instance.readyState.getValue());
        assertFalse(prefs.getBoolean("ref", false));

        AdManager.instance.readyState.setValue(false);
        // Installs a Play Store package that exposes the referrer service under its bind action,
        // so the real InstallReferrerClient can find and bind it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        pm.installPackage(store);
        ComponentName service = pm.addServiceIfNotPresent(new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService")).getComponentName();
        pm.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        Bundle answer = new Bundle();
        answer.putString("install_referrer", "utm_source=test");
        // The bound service copies the client's request into its answer, so the test can check
        // what the client sent.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                answer.putAll(request);
                return answer;
            }
        });
        InstallReferrerClient client = InstallReferrerClient.newBuilder(app).build();
        client.startConnection(new ReferrerListener(AdManager.instance, client));
        // Running main-thread work lets the bind and the listener callback finish before the
        // asserts.
        ShadowLooper.idleMainLooper();
        // The request carried package_name, and an OK response both sets ready and stores "ref".
        assertTrue(answer.containsKey("package_name"));
        assertTrue(AdManager.instance.readyState.getValue() && prefs.getBoolean("ref", false));
    }

    /** Starts the app against a stand-in server answering json; the config is cached before the answer. */
    private SharedPreferences startWith(String json) throws Exception {
        // Serves the JSON from a file on a free port. The loop allows up to 100 rounds of 50 ms
        // for configUpdated before the server stops, and the assert fails the test if the flag
        // never came.
        File file = tmp.newFile();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        ConfigServer server = new ConfigServer(0, file);
        System.setProperty("cast.config.url", server.url());
        RuntimeEnvironment.getApplication();
        ConfigStore.getConfig();
        for (int i = 0; i < 100 && !ConfigStore.configUpdated.getValue(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
        assertTrue(ConfigStore.configUpdated.getValue());
        return ConfigStore.getPrefs();
    }

    /** With the store page resolvable, clicks the button of MainActivity's expiry dialog. */
    private void clickExpiry(String message, String pkg, boolean force) {
        clickExpiry(Robolectric.buildActivity(MainActivity.class).setup().get(), message, pkg, force);
    }

    private void clickExpiry(MainActivity activity, String message, String pkg, boolean force) {
        // Registers a resolver entry for this exact store URL, so the VIEW intent finds an
        // activity.
        String url = "https://play.google.com/store/apps/details?id=" + pkg;
        ResolveInfo page = new ResolveInfo();
        page.activityInfo = new ActivityInfo();
        page.activityInfo.packageName = "store";
        page.activityInfo.name = "store.Page";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), page);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) dialog = (AlertDialog) shown;
        }
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(!force, shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The click must start VIEW for the store URL, and must finish the activity only when the
        // expiry is forced.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(force, activity.isFinishing());
    }
}
