/*
 * Holds one device and its services keyed by service id; these decide isAvailable. putService adds
 * or replaces under the entry's lock. getServices returns a copy, so callers can iterate without
 * holding the lock. getDevice hides an unavailable device when asked to.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Device;
import model.ServiceDescription;

import util.DeviceUtil;

/**
 * A device in the DiscoveryStore with its services by service id. The device is available while
 * it offers a service; the local device always is. The services map is guarded by this entry's
 * monitor.
 */
public final class DeviceEntry {
    public final Device device;
    public final Map<String, ServiceDescription> services = new HashMap<>();

    public DeviceEntry(Device device, ServiceDescription service) {
        this.device = device;
        if (service != null) {
            // A null service leaves the entry with no services, so it is unavailable unless the
            // device is the local one.
            services.put(service.serviceId, service);
        }
    }

    /** Adds or replaces the service; true unless an equal one was there already. */
    public synchronized boolean putService(ServiceDescription service) {
        // Map.put returns the previous value, which is null for a new id; equals(null) is false,
        // so a new id yields true, and only an equal replacement yields false.
        return !service.equals(services.put(service.serviceId, service));
    }

    public synchronized boolean isAvailable() {
        return !services.isEmpty() || DeviceUtil.isLocalDevice(device);
    }

    /** The device; null when onlineOnly and it is not available. */
    public Device getDevice(boolean onlineOnly) {
        return onlineOnly && !isAvailable() ? null : device;
    }

    public synchronized List<ServiceDescription> getServices() {
        return new ArrayList<>(services.values());
    }
}
