/*
 * Tests how the entry store of DiscoveryManager2 merges what transports report about devices.
 * First sight stores a device with a copied, stripped route. Later merges sort services into
 * found, lost and changed, and report route changes. A device seen without an account loses its
 * cloud route, and merges from pending transports are held back until flushPending. purgeCloud
 * strips cloud routes and serial details. device and service build fixtures also used by
 * DeviceManagerServiceTest. merge returns the single MergeResult of one mergeAll, or null when
 * nothing changed.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.Details;
import model.Device;
import model.DeviceServices;
import model.ExtendedInfo;
import model.Route;
import model.ServiceDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryManager2Test {
    /**
     * The transport ids match the route keys the fixtures use, so a route and the transport
     * reporting it line up.
     */
    private final NetworkTransport inet = new NetworkTransport("inet", "wifi");
    private final NetworkTransport cloud = new NetworkTransport("cloud", "internet");
    /**
     * The discovery service is built from nulls, and the tests call the merge methods directly.
     */
    private final DiscoveryManager2 manager = new DiscoveryManager2(new EndpointDiscoveryService(null, null));

    static Device device(String uuid, String account, String transportId, int port) {
        Device d = new Device();
        d.uuid = uuid;
        d.account = account;
        Route r = new Route();
        r.name = "tv";
        r.address = "127.0.0.1";
        r.port = port;
        d.putRoute(transportId, r);
        return d;
    }

    static ServiceDescription service(String id, String version) {
        // Access level 1 and flag 0, with the version set afterwards so a merge can tell an update
        // by it.
        ServiceDescription s = new ServiceDescription(id, 1, (short) 0);
        s.version = version;
        return s;
    }

    private DiscoveryManager2.MergeResult merge(NetworkTransport t, Device d, ServiceDescription... services) {
        List<DiscoveryManager2.MergeResult> results =
                manager.entryStore.mergeAll(t, Arrays.asList(new DeviceServices(d, Arrays.asList(services))));
        // Each call sends one device, so there is at most one result. An empty list, as when
        // nothing differs from the stored entry, becomes null.
        return results.isEmpty() ? null : results.get(0);
    }

    private Device stored(String uuid) {
        // Reads the store's internal entry by uuid, cast to MergeEntry to reach the device it
        // holds.
        return ((DiscoveryManager2.EntryStore.MergeEntry) manager.entryStore.entries.get(uuid)).device;
    }

    @Test
    public void firstSightStoresTheDeviceWithACopyOfItsRoute() {
        Device tv = device("tv", "acct", "inet", 4000);
        // The caller's route gets metadata and keeps the name "tv", to show that neither survives
        // into the stored copy.
        tv.routes.get("inet").metadata = "m";
        manager.merge(inet, new DeviceServices(tv, Arrays.asList(service("a", "1"))));

        Route route = stored("tv").routes.get("inet");
        // The stored route has an empty name and no metadata while the caller's route keeps "tv".
        // The store therefore kept a copy, not the caller's object.
        assertEquals("", route.name);
        assertNull(route.metadata);
        assertEquals("tv", tv.routes.get("inet").name);
        // findByService lists the devices offering an id: the tv for "a", and nothing for "b".
        List<DeviceServices> found = manager.entryStore.findByService("a");
        assertEquals(1, found.size());
        assertEquals("tv", found.get(0).device.uuid);
        assertTrue(manager.entryStore.findByService("b").isEmpty());
    }

    @Test
    public void reMergeSortsServicesIntoFoundLostAndChanged() {
        merge(inet, device("tv", "acct", "inet", 4000), service("a", "1"), service("b", "1"));
        // Against a and b at version 1, the new list of b at version 2 and c at version 1 gives c
        // found, a lost, and b changed by its version.
        DiscoveryManager2.MergeResult mr = merge(inet, device("tv", "acct", "inet", 4000), service("b", "2"), service("c", "1"));

        assertEquals(Arrays.asList("c"), Arrays.asList(mr.foundServices.keySet().toArray()));
        assertEquals(Arrays.asList("a"), Arrays.asList(mr.lostServices.keySet().toArray()));
        assertEquals(Arrays.asList("b"), Arrays.asList(mr.changedServices.keySet().toArray()));
        assertFalse(mr.deviceChanged);
        // Merging the same list again gives no result, which merge turns into null.
        assertNull(merge(inet, device("tv", "acct", "inet", 4000), service("b", "2"), service("c", "1")));
    }

    @Test
    public void routesMergeAndTheCloudRouteNeedsAnAccount() {
        // The tv is first seen through the cloud transport, so it already has a cloud route when
        // inet reports it.
        merge(cloud, device("tv", "acct", "cloud", 5000));
        DiscoveryManager2.MergeResult mr = merge(inet, device("tv", "acct", "inet", 4000), service("a", "1"));
        // The inet route is new, so only "inet" is listed, and it is stored with an empty name as
        // on first sight.
        assertEquals(Arrays.asList("inet"), mr.routesChanged);
        assertEquals("", stored("tv").routes.get("inet").name);
        // A new port from the same transport replaces the stored route, so the result carries port
        // 4001.
        assertEquals(4001, merge(inet, device("tv", "acct", "inet", 4001), service("a", "1")).result.device.routes.get("inet").port);

        // With no account, the merge marks the device changed, removes its cloud route, and
        // reports "cloud" in routesChanged.
        mr = merge(inet, device("tv", null, "inet", 4001), service("a", "1"));
        assertTrue(mr.deviceChanged);
        assertEquals(Arrays.asList("cloud"), mr.routesChanged);
        assertFalse(stored("tv").routes.containsKey("cloud"));
    }

    @Test
    public void pendingTransportsAreSkippedThenFlushed() {
        merge(cloud, device("tv", "acct", "cloud", 5000), service("a", "1"));
        merge(inet, device("tv", "acct", "inet", 4000), service("a", "1"));
        // Marks cloud as pending, so merges from it are held back.
        manager.pendingIds.add("cloud");

        // The radio's report arrives through the pending transport, so no entry is created for it
        // yet.
        manager.merge(cloud, new DeviceServices(device("radio", "acct", "cloud", 5000), Arrays.asList(service("a", "1"))));
        assertFalse(manager.entryStore.entries.containsKey("radio"));
        // After flushPending the tv's routes are exactly inet: the route from the pending cloud
        // transport is gone.
        manager.flushPending();
        assertEquals(Arrays.asList("inet"), Arrays.asList(stored("tv").routes.keySet().toArray()));
    }

    @Test
    public void purgeCloudDropsCloudRoutesAndSerials() {
        Device tv = device("tv", "acct", "cloud", 5000);
        tv.extendedInfo = new ExtendedInfo();
        tv.extendedInfo.details = new Details();
        tv.extendedInfo.details.values = new HashMap<>();
        // "tcommDeviceSerial" is the detail purgeCloud removes, while "color" is an ordinary
        // detail that must survive.
        tv.extendedInfo.details.values.put("tcommDeviceSerial", "s1");
        tv.extendedInfo.details.values.put("color", "black");
        merge(cloud, tv, service("a", "1"));
        merge(inet, device("radio", "acct", "inet", 4000), service("a", "1"));

        // Both devices are reported changed, including the radio, which has only an inet route and
        // keeps it.
        List<DiscoveryManager2.MergeResult> results = manager.entryStore.purgeCloud();
        assertEquals(2, results.size());
        assertTrue(results.get(0).deviceChanged && results.get(1).deviceChanged);
        assertFalse(stored("tv").routes.containsKey("cloud"));
        // Of the tv's details, only "color" remains.
        assertEquals(Arrays.asList("color"), Arrays.asList(stored("tv").extendedInfo.details.values.keySet().toArray()));
        assertTrue(stored("radio").routes.containsKey("inet"));
    }
}
