/*
 * Turns a subscriber's string map into a filter whose getters parse the map's values on every
 * call. Equality and hashing use the copied params map, which lets a filter serve as the key in
 * FilterRegistry's maps.
 */
package filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a subscriber searches for, built from its map: "ServiceId" the service it asks for,
 * "Channels" and "ActiveTransports" comma-separated names, "TimedSearch" and "SameAccount" true
 * or false. Two filters are equal when their maps are.
 */
public final class SearchFilter {
    /** The channels on which devices are found without searching. */
    public static final List<String> PASSIVE_CHANNELS = Collections.singletonList("inet");

    /** The map as the subscriber gave it; it goes back with every update. */
    public final Map<String, String> rawFilter;
    /**
     * Because this is a copy, later changes to the caller's map do not alter the getters, the
     * equality or the hash of this filter.
     */
    public final Map<String, String> params;
    /** From "SameAccount"; null when the map does not say. */
    public final Boolean sameAccount;

    public SearchFilter(Map<String, String> filter) {
        this.rawFilter = filter;
        this.params = new HashMap<>(filter);
        String same = params.get("SameAccount");
        // Boolean.valueOf reads any text other than "true" (ignoring case) as false; for example,
        // "yes" gives false.
        this.sameAccount = same == null ? null : Boolean.valueOf(same);
    }

    /** The id of the service searched for. */
    public String getServiceId() {
        return params.get("ServiceId");
    }

    public boolean isTimedSearch() {
        // A missing value, or any value other than "true", gives false.
        return Boolean.parseBoolean(params.get("TimedSearch"));
    }

    public List<String> getActiveTransports() {
        return parseChannels(params.get("ActiveTransports"));
    }

    /** Only devices of the local device's account, unless the filter says otherwise. */
    public boolean isSameAccount() {
        // A filter whose map has no SameAccount key counts as same-account.
        return sameAccount == null || sameAccount;
    }

    /** A new list of the comma-separated names; empty for null or "". */
    public List<String> parseChannels(String names) {
        List<String> list = new ArrayList<>();
        if (names != null) {
            // Pieces are trimmed and blank ones are skipped, so " a, ,b " gives [a, b].
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    list.add(name.trim());
                }
            }
        }
        // Each call builds a new list, so callers may change it.
        return list;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchFilter && params.equals(((SearchFilter) o).params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
