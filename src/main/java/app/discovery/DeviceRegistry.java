/*
 * Ties the DiscoveryStore to one Explorer per channel id and to the DiscoveryManager2. An
 * explorer's update first calls prepareUpdate for a device, which drops from the store whatever
 * that explorer reported before. It then calls addService for each service found, which writes the
 * store and records the id under that explorer. Stopped transports collect in the discovery's
 * pending ids under its lock, and verifyConnectivity treats routes through them as gone.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.Device;
import model.ServiceDescription;

import util.DeviceUtil;

/**
 * The registrar's manager: the store of devices and services, the merge of discovery results, and
 * the explorers that feed them, one for each channel of NetworkTransport.CHANNEL_MAP.
 */
public final class DeviceRegistry implements CallbackOwner {
    public final DiscoveryStore store;
    public final DiscoveryManager2 discovery;
    public final Map<String, Explorer> explorers = new HashMap<>();

    public DeviceRegistry(DiscoveryStore store, DiscoveryManager2 discovery) {
        this.store = store;
        this.discovery = discovery;
        // The values are cast to String, so the channel map's values must be explorer ids;
        // duplicate values yield a single explorer.
        for (Object id : NetworkTransport.CHANNEL_MAP.values()) {
            explorers.put((String) id, new Explorer((String) id));
        }
    }

    public Explorer getExplorer(String id) {
        return explorers.get(id);
    }

    /** Adds or replaces a service the explorer found on the device. */
    public void addService(Explorer explorer, ServiceDescription service, Device device) {
        // The store is written before the explorer records the id, and outside the explorer's
        // lock.
        store.addService(service, device);
        synchronized (explorer) {
            explorer.found.computeIfAbsent(device.uuid, k -> new HashSet<>()).add(service.serviceId);
        }
    }

    /** Before an update: the services the explorer reported for the device so far are removed. */
    public void prepareUpdate(Explorer explorer, Device device) {
        Set<String> ids;
        synchronized (explorer) {
            // The set is removed while holding the lock, so two overlapping updates for the same
            // device cannot both get it; the store removals then run without the lock.
            ids = explorer.found.remove(device.uuid);
        }
        if (ids != null) {
            for (String id : ids) {
                store.removeService(device.uuid, id);
            }
        }
    }

    /** Ends the searches of the explorers, each reported complete to the discovery listener. */
    public void cancelSearch(List<String> explorerIds) {
        for (String id : explorerIds) {
            Explorer explorer = explorers.get(id);
            // Ids are checked in list order: those before a failing id are already stopped and
            // reported complete when the exception is thrown.
            if (explorer == null || !explorer.searching) {
                throw new IllegalStateException("Explorer is not searching: " + id);
            }
            explorer.searching = false;
            discovery.listener.onSearchComplete(id);
        }
    }

    /** Throws naming the devices that have no route but through stopped transports. */
    public void verifyConnectivity(List<Device> devices) {
        List<String> unreachable = new ArrayList<>();
        for (Device device : devices) {
            // A copy, so removing pending ids leaves device.routes untouched; a device with null
            // routes is always reported. Example: routes t1 and t2 with t2 pending leave t1, so
            // the device is reachable; with both pending, it is listed.
            Set<String> routes = device.routes == null ? new HashSet<>() : new HashSet<>(device.routes.keySet());
            synchronized (discovery.lock) {
                routes.removeAll(discovery.pendingIds);
            }
            if (routes.isEmpty()) {
                unreachable.add(DeviceUtil.describeDevice(device));
            }
        }
        if (!unreachable.isEmpty()) {
            throw new IllegalStateException("No route to " + unreachable);
        }
    }

    /** Marks the transport's routes for removal; the next registrar refresh removes them. */
    @Override
    public void transportStopped(DiscoveryTransport transport) {
        synchronized (discovery.lock) {
            // The check stores each transport id only once, even when a transport reports stopping
            // twice.
            if (!discovery.pendingIds.contains(transport.getTransportId())) {
                discovery.pendingIds.add(transport.getTransportId());
            }
        }
    }
}
