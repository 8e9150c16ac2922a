/*
 * Applies a fetched config response to the owning AppState and to shared preferences, then signals
 * ConfigStore.configUpdated. On success it stores the id and the raw "config" JSON, records expiry
 * details, and updates the no-ads and personalized flags. The update signal fires whether or not
 * the fetch succeeded.
 */
package config;

import androidx.lifecycle.MutableLiveData;

import com.garrovex.cast.AppState;

import util.ConfigFetcher;

import org.json.JSONObject;

public final class ConfigCallback implements ConfigFetcher.ConfigListener {

    public final AppState owner;

    public ConfigCallback(AppState owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigReceived(boolean success, JSONObject json) {
        if (success) {
            owner.response = json;

            if (json.has("id")) {
                long id = owner.response.optLong("id");

                // commit() writes synchronously, so the id is on disk before later steps read
                // preferences.
                ConfigStore.getPrefs().edit()
                        .putLong("id", id)
                        .commit();
            }

            if (owner.response.has("config")) {
                JSONObject config = owner.response.optJSONObject("config");

                ConfigStore.getPrefs().edit()
                        .putString("_s", config.toString())
                        .commit();

                // Dropping the cache makes the next ConfigStore.getConfig() parse the "_s" value
                // just written instead of returning stale settings.
                if (ConfigStore.cachedConfig != null)
                    ConfigStore.cachedConfig = null;
            }

            if (json.has("expired") && owner.response.optBoolean("expired")) {
                AppState.expiry = new AppState.ExpiryInfo();

                // Missing keys fall back: message to the default text, packageName to null, force
                // to false.
                AppState.expiry.message = owner.response.optString("log", "Current version is expired.");
                AppState.expiry.packageName = owner.response.optString("pkg", null);
                AppState.expiry.force = owner.response.optBoolean("force");
            }

            // When no-ads is already stored as true and the response lacks "nad", optBoolean
            // yields false and the stored flag is cleared.
            if (ConfigStore.isNoAds() || json.has("nad")) {
                boolean noAds = json.optBoolean("nad");

                ConfigStore.getPrefs().edit()
                        .putBoolean("nad", noAds)
                        .commit();
            }

            // Runs only while "p" is true; an absent "r" writes false, and once false this branch
            // is skipped on later callbacks.
            if (ConfigStore.isPersonalized()) {
                boolean personalized = json.optBoolean("r");

                ConfigStore.getPrefs().edit()
                        .putBoolean("p", personalized)
                        .commit();
            }
        }

        MutableLiveData<Boolean> updated = ConfigStore.configUpdated;
        Object value = updated.getValue();
        // Sets true only on the first change, so observers get one false-to-true transition.
        if (!(Boolean) value)
            updated.setValue(true);
    }
}
