/*
 * Keeps one DeviceCallback per service id and admits only callbacks registered under one of the
 * types given at construction. Every method locks the store, so adds, removals and the services
 * snapshot never interleave.
 */
package store;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.ServiceDescription;

import service.DeviceCallback;

/** The registered callbacks by their service id, each of one of the permitted types. */
public final class CallbackStore {
    /**
     * Admission is checked by list membership. A subclass of a permitted type is therefore refused
     * unless it is listed itself.
     */
    private final List<Class<?>> types;
    private final Map<String, DeviceCallback> callbacks = new HashMap<>();

    public CallbackStore(Class<?>[] types) {
        this.types = Arrays.asList(types);
    }

    /** Throws IllegalArgumentException for a type that is not permitted. */
    public synchronized void addCallback(Class<?> type, DeviceCallback callback) {
        if (!types.contains(type)) {
            throw new IllegalArgumentException("Callback type not permitted: " + type);
        }
        // The map is keyed by the callback's service id. A second callback for the same id
        // replaces the first, and a later removeCallback(id) drops whichever one is current.
        callbacks.put(callback.callback.serviceId, callback);
    }

    public synchronized void removeCallback(String id) {
        callbacks.remove(id);
    }

    /** The services of the registered callbacks. */
    public synchronized Set<ServiceDescription> getServices() {
        // The result is a fresh set, so callers may keep or change it without touching the store.
        // Descriptions that compare equal appear only once.
        Set<ServiceDescription> services = new HashSet<>();
        for (DeviceCallback callback : callbacks.values()) {
            services.add(callback.callback);
        }
        return services;
    }
}
