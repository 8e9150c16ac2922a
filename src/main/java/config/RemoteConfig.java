/*
 * Wraps the stored config JSON and builds TagInfo objects from its "tags" section, naming tags by
 * placement, network type and a per-tag variant preference.
 */
package config;

import tag.TagInfo;

import org.json.JSONObject;

public final class RemoteConfig {

    public JSONObject config;
    public JSONObject tags;

    public RemoteConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * Builds suffix_network_prefix_variant; e.g. prefix "banner", suffix "home", type 1 gives
     * "home_adm_banner_1", or "_2" when preference "t_home_banner" is true. Types other than 1 and
     * 2 use "oth_".
     */
    public static String buildTagName(String prefix, String suffix, int type) {
        StringBuilder base = new StringBuilder(suffix);
        base.append('_');

        if (type == 2)
            base.append("fb_");
        else if (type == 1)
            base.append("adm_");
        else
            base.append("oth_");

        base.append(prefix);

        base.append(ConfigStore.getPrefs()
                .getBoolean("t_" + suffix + "_" + prefix, false) ? "_2" : "_1");
        return base.toString();
    }

    public final TagInfo getTagInfo(String prefix, String suffix) {
        if (tags == null) {
            // Cached after the first call; an absent "tags" object becomes empty, so lookups
            // return null entries instead of throwing.
            tags = config.optJSONObject("tags");
            if (tags == null)
                tags = new JSONObject();
        }

        return new TagInfo(prefix, suffix, tags.optJSONObject(suffix));
    }

    public final TagInfo getTagInfoByType(String prefix, String suffix, int type) {
        final String tagName = buildTagName(prefix, suffix, type);

        // The built name is passed as the suffix, so it becomes the key looked up in "tags".
        return getTagInfo(prefix, tagName);
    }
}
