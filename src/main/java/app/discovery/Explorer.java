/*
 * Per-channel record for DeviceRegistry. found lets a later update remove exactly the services
 * this explorer added. searching is set by Registrar and checked by cancelSearch.
 */
package app.discovery;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** A source of discovered services, known to the DeviceRegistry by its id. */
public final class Explorer {
    public final String id;
    /** Ids of the services it reported, by device uuid. Guarded by this explorer. */
    public final Map<String, Set<String>> found = new HashMap<>();
    /** Set when its channels are enabled, cleared when its search is cancelled. */
    public volatile boolean searching;

    public Explorer(String id) {
        this.id = id;
    }
}
