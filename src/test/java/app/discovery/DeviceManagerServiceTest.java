/*
 * Checks DeviceManagerService against a real DiscoveryStore. Explorers add and replace a device's
 * services, and calls with null arguments are refused with a TException. Local services are looked
 * up by id, and addServicesAsync returns a handle at once while the services reach the store
 * later. The manager comes from a Registrar whose cache permits only DeviceService2 callbacks, and
 * the fixtures come from DiscoveryManager2Test. serviceIds concatenates a device's service ids, so
 * one string shows which ones remain.
 */
package app.discovery;

import static app.discovery.DiscoveryManager2Test.device;
import static app.discovery.DiscoveryManager2Test.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ixretro.DeviceService2;

import java.util.Arrays;
import java.util.Collections;

import model.Device;
import model.DeviceServices;
import model.ServiceDescription;

import org.apache.thrift.TException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceManagerServiceTest {
    private final DiscoveryStore store = new DiscoveryStore();
    private final DeviceManagerService manager = new DeviceManagerService(
            new Registrar(store, new CallbackConnectionCache(new Class<?>[] {DeviceService2.class})).manager);
    private final Device tv = device("tv", "acct", "inet", 4000);

    private String serviceIds(String uuid) {
        StringBuilder ids = new StringBuilder();
        for (ServiceDescription s : store.getServices(uuid)) {
            ids.append(s.serviceId);
        }
        return ids.toString();
    }

    @Test
    public void explorersAddAndUpdateTheServicesOfADevice() throws TException {
        // "icinet" is the explorer name these calls pass, and the tv starts with services a and b.
        manager.addServices(tv, Arrays.asList(service("a", "1"), service("b", "1")), "icinet");
        assertEquals(2, store.getServices("tv").size());
        // updateServices replaces rather than merges: afterwards only b remains, now at version 2.
        manager.updateServices(tv, Arrays.asList(service("b", "2")), "icinet");
        assertEquals("b", serviceIds("tv"));
        assertEquals("2", store.getService("tv", "b").version);

        // Calls that name the explorer "nobody" change nothing. The radio gets no services, and
        // the tv keeps b even when given an empty list.
        manager.addServices(device("radio", "acct", "inet", 4000), Arrays.asList(service("a", "1")), "nobody");
        manager.updateServices(tv, Collections.<ServiceDescription>emptyList(), "nobody");
        assertTrue(store.getServices("radio").isEmpty());
        assertEquals("b", serviceIds("tv"));
    }

    @Test
    public void nullArgumentsAreRefused() {
        // Each case has its own try, so each null must be refused on its own: a null device, a
        // null service list, and a DeviceServices whose services are null.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    manager.addServices(null, Collections.<ServiceDescription>emptyList(), "icinet");
                } else if (i == 1) {
                    manager.updateServices(tv, null, "icinet");
                } else {
                    manager.addServicesAsync(new DeviceServices(tv, null), "icinet");
                }
                fail("case " + i + " was accepted");
            } catch (TException expected) {
                // refused
            }
        }
    }

    @Test
    public void localServicesAreLookedUpById() throws TException {
        store.addService(service("local", "1"), DeviceUtil.localDevice());
        assertEquals("local", manager.getService("local").serviceId);
        // An empty id and an unknown id both give null rather than throwing.
        assertNull(manager.getService(""));
        assertNull(manager.getService("missing"));
        DeviceServices info = manager.getServiceInfo("local");
        assertEquals(DeviceUtil.localDevice(), info.device);
        assertEquals(1, info.services.size());
        // An unknown id still yields a DeviceServices, but with an empty service list.
        assertTrue(manager.getServiceInfo("missing").services.isEmpty());
        // getHandle's services hold one entry in this setup.
        assertEquals(1, manager.getHandle().services.size());
    }

    @Test
    public void servicesAddedAsyncArriveLater() throws Exception {
        DeviceServices handle = manager.addServicesAsync(new DeviceServices(tv, Arrays.asList(service("a", "1"))), "icinet");
        // The returned handle names the local device, not the tv whose services were submitted.
        assertEquals(DeviceUtil.getLocalUuid(), handle.device.uuid);
        // Polls for up to five seconds (50 × 100 ms) for the background add to reach the store.
        for (int i = 0; i < 50 && store.getServices("tv").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("a", serviceIds("tv"));
    }
}
