/*
 * Runs once at process start and sets things up in a fixed order: the static instance, utility and
 * discovery libraries, storage, the shared AdManager and its activity callbacks, a background
 * remote-config fetch, the ad SDK, then install-referrer state before attribution starts.
 * App.instance and AdManager.instance are static fields that later steps read, so each is set
 * before it is used.
 */
package com.garrovex.cast;

import android.app.Application;

import com.android.installreferrer.api.InstallReferrerClient;
import com.anythink.core.api.ATSDK;
import com.appsflyer.AppsFlyerLib;
import com.blankj.utilcode.util.Utils;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DIALService;

import com.garrovex.cast.AppState;
import config.ConfigCallback;
import config.ConfigStore;

import app.ads.ActivityCallbacks;
import app.ads.AdManager;
import app.ads.ReferrerListener;

import storage.StorageInit;
import util.Analytics;
import util.ConfigFetchTask;
import util.ConfigFetcher;
import util.StringDecoder;

import java.io.IOException;

public class App extends Application {

    public static App instance;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Set first because the ad SDK calls below read App.instance rather than this.
        instance = this;

        Utils.init(this);

        // Service
        DIALService.registerApp("YOUR_DIAL_APP_ID");
        DiscoveryManager.init(this);

        try {
            // Storage must be ready before anything else runs; an IOException ends the process
            // with status -1 instead of going on without it.
            new StorageInit();
        } catch (IOException e) {
            System.exit(-1);
        }

        AdManager.instance = new AdManager();
        AdManager.instance.application = this;
        new ActivityCallbacks(this, AdManager.instance);
        Analytics.logEvent("app_open");

        AppState appState = new AppState();

        // Remote config
        if (!ConfigStore.isPersonalized()) {
            // When config is not personalized, the updated flag is raised at once, before the
            // background fetch has produced anything.
            ConfigStore.configUpdated.setValue(true);
        }
        ConfigFetchTask task = new ConfigFetchTask(new ConfigFetcher("config"), new ConfigCallback(appState));
        // The fetch runs on a plain thread, so onCreate returns without waiting; results reach
        // appState through ConfigCallback.
        new Thread(task).start();

        ATSDK.setGDPRUploadDataLevel(App.instance, 0);
        ATSDK.init(App.instance, StringDecoder.decode(App.instance.getString(R.string.topon_app_id)), StringDecoder.decode(App.instance.getString(R.string.topon_app_key)));

        // Install Referral
        if (!ConfigStore.getPrefs().getBoolean("ref", false)) {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(AdManager.instance.application).build();
            // This runs only while the "ref" preference is false; the listener receives both the
            // AdManager and this client.
            referrerClient.startConnection(new ReferrerListener(AdManager.instance, referrerClient));
        } else {
            // A recorded referrer skips the query and marks AdManager ready at once.
            AdManager.instance.readyState.setValue(true);
        }
        AppsFlyerLib.getInstance().init(AdManager.instance.application.getString(R.string.af_key), null, AdManager.instance.application);
        AppsFlyerLib.getInstance().start(AdManager.instance.application);
    }
}
