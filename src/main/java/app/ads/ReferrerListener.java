/*
 * Handles the install referrer connection result and then marks ads ready. On success it logs the
 * referrer details and sets the ref preference, and devices without the feature also get the flag.
 * Whatever the response code, readyState becomes true afterwards.
 */
package app.ads;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import config.ConfigStore;

import util.Analytics;
import util.UiHandler;

public final class ReferrerListener implements InstallReferrerStateListener {
  public final AdManager manager;
  public final InstallReferrerClient client;

  public ReferrerListener(AdManager manager, InstallReferrerClient client) {
    this.manager = manager;
    this.client = client;
  }

  @Override
  public void onInstallReferrerSetupFinished(int responseCode) {
    switch (responseCode) {
      case InstallReferrerClient.InstallReferrerResponse.OK:
        try {
          ReferrerDetails details = client.getInstallReferrer();
          String referrerUrl = details.getInstallReferrer();
          long referrerClickTime = details.getReferrerClickTimestampSeconds();
          long installBeginTime = details.getInstallBeginTimestampSeconds();
          boolean instant = details.getGooglePlayInstantParam();
          Analytics.logEvent("referrer","r", referrerUrl, "ct", referrerClickTime, "it", installBeginTime,
              "ie", instant);
          // Reached only if reading the details did not throw; after a RemoteException the flag
          // stays unset, but the connection is still ended.
          ConfigStore.getPrefs().edit().putBoolean("ref", true).commit();
        } catch (RemoteException e) {
          e.printStackTrace();
        }
        client.endConnection();
        break;

      case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
        client.endConnection();
        ConfigStore.getPrefs().edit().putBoolean("ref", true).commit();
        break;
    }
    // Other response codes neither end the connection nor set the flag, yet still reach this
    // point. setValue is posted to the UI thread because LiveData requires setValue on the main
    // thread.
    UiHandler.runOnUi(
      new Runnable() {
        @Override
        public void run() {
          manager.readyState.setValue(true);
        }
      }
    );
  }

  @Override
  public void onInstallReferrerServiceDisconnected() {
  }
}
