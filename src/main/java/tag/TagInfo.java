/*
 * Answers each ad rule of one tag by looking up a key in that tag's JSON object. The org.json opt
 * getters supply false, 0 or the caller's default when a key is missing or has another type.
 * hasFlag and report share listed, which scans a JSON array for an exact string. report logs
 * through Analytics only for events the tag lists.
 */
package tag;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Analytics;

/**
 * The ad rules of one placement and tag, read from the config's "tags" entry for that tag. With
 * no entry every rule is off: not blocked, no fallback, no delay, the default label, no flags,
 * nothing reported.
 */
public final class TagInfo {
    public final String placement;
    public final String name;
    public final JSONObject info;

    public TagInfo(String placement, String name, JSONObject info) {
        this.placement = placement;
        this.name = name;
        // A null entry becomes an empty object, so every getter below can read info without a null
        // check and falls back to its default.
        this.info = info != null ? info : new JSONObject();
    }

    public boolean isBlocked() {
        return info.optBoolean("blocked");
    }

    /**
     * A fallback source is used only when no other source is ready.
     */
    public boolean isFallback() {
        return info.optBoolean("fallback");
    }

    public long getDelayMillis() {
        // A missing or non-numeric delay reads as 0 ms.
        return info.optLong("delay");
    }

    /**
     * Whether the loading text is the plain one rather than the ad loading one.
     */
    public boolean isLoadingStyle() {
        return info.optBoolean("loadingStyle");
    }

    /**
     * The tag's own loading text, or text when it has none.
     */
    public String label(String text) {
        return info.optString("label", text);
    }

    public boolean hasFlag(String flag) {
        return listed("flags", flag);
    }

    /**
     * Logs event for this tag when the tag lists it under "reports".
     */
    public void report(String event, String network, int kind) {
        if (listed("reports", event)) {
            // The event name joins the tag's name and the event with an underscore: tag "banner"
            // and event "shown" log "banner_shown". Placement, network and kind go along as
            // parameters.
            Analytics.logEvent(name + "_" + event, "placement", placement, "net", network, "kind", kind);
        }
    }

    private boolean listed(String key, String value) {
        // A missing key, or a value that is not an array, gives null, which the loop condition
        // treats as an empty list. Matching is exact and case-sensitive, and value must be
        // non-null because equals is called on it.
        JSONArray values = info.optJSONArray(key);
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
