/*
 * Covers the supporting parts of the registrar. ServiceUpdateBatch is checked in snapshot mode (0)
 * and flag mode (1). A NetworkTransport is checked queuing a resync and deleting its channel when
 * connectivity is lost, after which ResyncTask leaves only the other transport's route. The
 * notifier classes are checked forwarding to a RegistrarService client.
 */
package app.discovery;

import static app.discovery.DiscoveryManager2Test.device;
import static app.discovery.DiscoveryManager2Test.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import api.RegistrarService;

import ixretro.DeviceManager;
import ixretro.DeviceService2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Device;
import model.DeviceServices;
import model.ServiceDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.StatusEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistryPlumbingTest {

    @Test
    public void batchHandsOverItsSnapshotOnce() {
        ServiceUpdateBatch batch = new ServiceUpdateBatch(0);
        // On a new batch the first apply reports false. Adding an id that is pending removal
        // cancels that removal instead of counting as an addition, which is why the snapshot holds
        // one added entry and no removed ones.
        assertFalse(batch.applyServices(Arrays.asList(service("a", "1"))));
        ((ServiceSnapshot) batch.data).removed.add("b");
        assertFalse(batch.applyServices(Arrays.asList(service("b", "1"))));
        ServiceSnapshot taken = batch.takeAndReset();
        assertEquals(1, taken.added.size());
        assertTrue(taken.removed.isEmpty());
        // After takeAndReset, the next apply reports true and the one after it false. Both
        // additions end up in the second snapshot.
        assertTrue(batch.applyServices(Arrays.asList(service("c", "1"))));
        assertFalse(batch.applyServices(Arrays.asList(service("d", "1"))));
        assertEquals(2, batch.takeAndReset().added.size());
    }

    @Test
    public void flagModeBuildsOnce() {
        // In mode 1 the batch builds a FlagSet with exactly the added bits, and any add after
        // build throws IllegalStateException.
        ServiceUpdateBatch batch = new ServiceUpdateBatch(1);
        j7.FlagSet flags = batch.add(3).add(5).build();
        assertTrue(flags.flags.get(3) && flags.flags.get(5));
        assertFalse(flags.flags.get(4));
        try {
            batch.add(7);
            fail("added after build");
        } catch (IllegalStateException expected) {
            // built already
        }
    }

    @Test
    public void transportStopsWhenConnectivityIsLost() throws Exception {
        Registrar registrar = new Registrar(new DiscoveryStore(), new CallbackConnectionCache(new Class<?>[] {DeviceService2.class}));
        NetworkTransport inet = new NetworkTransport("inet", "wifi");
        Device tv = device("tv", "acct", "inet", 4000);
        // The tv is known through both inet and cloud, so losing inet should leave the cloud
        // route.
        registrar.manager.discovery.merge(inet, new DeviceServices(tv, Arrays.asList(service("a", "1"))));
        registrar.manager.discovery.merge(new NetworkTransport("cloud", "internet"),
                new DeviceServices(device("tv", "acct", "cloud", 5000), Arrays.asList(service("a", "1"))));
        List<Object> deleted = new ArrayList<>();
        // The proxy records every DeviceManager call as its method name plus its first argument.
        DeviceManager deviceManager = (DeviceManager) Proxy.newProxyInstance(DeviceManager.class.getClassLoader(),
                new Class<?>[] {DeviceManager.class}, (proxy, method, args) -> deleted.add(method.getName() + " " + args[0]));
        inet.attach(registrar.manager, deviceManager);

        // A connected event queues nothing. A disconnected one queues "inet" for resync and
        // deletes the inet channel once.
        inet.onStatusChange(new StatusEvent(true));
        assertTrue(registrar.manager.discovery.pendingIds.isEmpty());
        inet.onStatusChange(new StatusEvent(false));
        assertEquals(Arrays.asList("inet"), registrar.manager.discovery.pendingIds);
        assertEquals(Arrays.asList("deleteChannel inet"), deleted);

        // The resync drops the lost transport's route and keeps the cloud route.
        new ResyncTask(registrar).run();
        DeviceServices stored = registrar.manager.discovery.entryStore.findByService("a").get(0);
        assertEquals(Arrays.asList("cloud"), new ArrayList<>(stored.device.routes.keySet()));
    }

    @Test
    public void notifiersReachTheRegistrarClient() throws Exception {
        final List<String> calls = new ArrayList<>();
        RegistrarService.Iface client = new RegistrarService.Iface() {
            @Override
            public void discoverableComplete(String networkName) {
                calls.add("complete " + networkName);
            }

            @Override
            public void discoverableCompleteNotify(String networkName) {
                calls.add("notify " + networkName);
            }

            @Override
            public void serviceAdded(Device device, ServiceDescription description, String serviceName) {
                calls.add("added " + device.uuid + " " + description.serviceId + " " + serviceName);
            }
        };
        NetworkTransport inet = new NetworkTransport("inet", "wifi");
        new DiscoverableCompleteListener(inet).handle(client);
        new DiscoverableCompleteNotifier(inet).handle(client);
        new ServiceAddedNotifier(device("tv", "acct", "inet", 1), service("a", "1"), "player").handle(client);
        // Both completion notifiers pass the transport's second constructor argument, "wifi", as
        // the network name.
        assertEquals(Arrays.asList("complete wifi", "notify wifi", "added tv a player"), calls);
    }
}
