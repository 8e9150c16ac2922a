/*
 * Lazily opens the default shared preferences and lazily parses the stored "_s" JSON into a cached
 * RemoteConfig. Readers of flags and config all go through getPrefs(), which needs App.instance
 * set before its first call.
 */
package config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import com.garrovex.cast.App;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigStore {

    public static final MutableLiveData<Boolean> configUpdated = new MutableLiveData<>(false);

    public static SharedPreferences prefs;

    public static RemoteConfig cachedConfig;

    public static RemoteConfig getConfig() {
        if (cachedConfig == null) {
            try {
                // No saved config gives "{}", so a fresh install yields an empty RemoteConfig.
                JSONObject config = new JSONObject(getPrefs().getString("_s", "{}"));

                cachedConfig = new RemoteConfig(config);
            } catch (JSONException e) {
                // Malformed stored JSON is replaced by an empty config rather than failing
                // callers.
                cachedConfig = new RemoteConfig(new JSONObject());
            }
        }

        return cachedConfig;
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
        return prefs;
    }

    public static boolean isNoAds() {
        return getPrefs().getBoolean("nad", false);
    }

    public static boolean isPersonalized() {
        // Defaults to true when the key was never written.
        return getPrefs().getBoolean("p", true);
    }
}
