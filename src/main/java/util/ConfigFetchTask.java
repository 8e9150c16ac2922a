/*
 * Runs one ConfigFetcher fetch off the main thread and delivers the outcome through UiHandler, so
 * the listener always runs on the main thread. Any exception from the fetch is logged and reported
 * as (false, null); the listener never sees the exception itself.
 */
package util;

import android.util.Log;

import org.json.JSONObject;

import config.ConfigStore;

/**
 * Fetches on the thread that runs it and hands (success, json) to the listener on the main
 * thread. A failed or unreadable answer is (false, null).
 */
public final class ConfigFetchTask implements Runnable {
    public final ConfigFetcher fetcher;
    public final ConfigFetcher.ConfigListener listener;

    public ConfigFetchTask(ConfigFetcher fetcher, ConfigFetcher.ConfigListener listener) {
        this.fetcher = fetcher;
        this.listener = listener;
    }

    @Override
    public void run() {
        JSONObject json = null;
        try {
            json = fetcher.fetch();
        } catch (Exception e) {
            Log.w("ConfigFetchTask", "Config fetch failed: " + e);
        }
        // json is reassigned inside the try, so it is copied to a final local that the posted
        // lambda can capture.
        final JSONObject result = json;
        UiHandler.post(() -> {
            // An answer after configUpdated turned true (at start when `p` is off) announces it
            // again, so that an open MainActivity hears of an expiry.
            boolean announced = ConfigStore.configUpdated.getValue();
            listener.onConfigReceived(result != null, result);
            // announced was read before the listener ran, so it reflects the state before this
            // answer was applied.
            if (announced) ConfigStore.configUpdated.setValue(true);
        });
    }
}
