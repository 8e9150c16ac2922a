/*
 * Drives EndpointDiscoveryService through a Registrar whose discovery manager merges devices
 * reported on an "inet" NetworkTransport. Updates go to a local SubscriberEndpoint, whose next()
 * returns each delivered call as its name followed by device/service pairs. The tests cover list
 * updates to a subscriber, timed searches that end in refreshComplete, repeats after false or
 * dropped answers, and two thread orders around the filterRegistry lock that must neither deadlock
 * nor lose a merge. The constructor points the local device's inet route at the endpoint's port,
 * so callbacks for the local subscriber reach it.
 */
package app.discovery;

import static app.discovery.DiscoveryManager2Test.device;
import static app.discovery.DiscoveryManager2Test.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import api.Callback;

import ixretro.DeviceService2;
import ixretro.ServiceEndpointData;
import ixretro.SubscriberEndpoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import filters.SearchFilter;

import model.Device;
import model.DeviceServices;
import model.Route;
import model.ServiceDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import service.DeviceCallback;

import util.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EndpointDiscoveryServiceTest {
    /**
     * Field initializers run before the constructor body, so the endpoint's port is already set
     * when the route is built.
     */
    private final SubscriberEndpoint endpoint = new SubscriberEndpoint();
    private final Registrar registrar =
            new Registrar(new DiscoveryStore(), new CallbackConnectionCache(new Class<?>[] {DeviceService2.class}));
    /**
     * The service under test is the listener inside the registrar's discovery manager. Merges into
     * that manager and subscriptions through this service therefore meet in the same
     * filterRegistry.
     */
    private final EndpointDiscoveryService service = registrar.manager.discovery.listener;
    private final NetworkTransport inet = new NetworkTransport("inet", "wifi");
    private final Callback callback;

    public EndpointDiscoveryServiceTest() throws Exception {
        Route route = new Route();
        route.address = "127.0.0.1";
        route.port = endpoint.port;
        DeviceUtil.localDevice().putRoute("inet", route);
        // The callback carries the local device and a "subscriber" description, so its deliveries
        // follow the inet route to the endpoint.
        callback = new Callback(new DeviceCallback(DeviceUtil.localDevice(), new ServiceDescription("subscriber", 1, (short) 0)));
    }

    @After
    public void close() {
        // Runs after each test and clears the cached callback connections before closing the
        // endpoint.
        registrar.manager.discovery.listener.callbackCache.clearAll();
        endpoint.close();
    }

    /**
     * Every filter asks for "player" across accounts. Extra arguments are read as key/value pairs,
     * so filter("TimedSearch", "true") adds one key, and an odd count would fail at more[i + 1].
     */
    private static Map<String, String> filter(String... more) {
        Map<String, String> map = new HashMap<>();
        map.put("ServiceId", "player");
        map.put("SameAccount", "false");
        for (int i = 0; i < more.length; i += 2) {
            map.put(more[i], more[i + 1]);
        }
        return map;
    }

    /**
     * All merges through this helper report through the same inet transport.
     */
    private void merge(Device device, ServiceDescription... services) {
        registrar.manager.discovery.merge(inet, new DeviceServices(device, Arrays.asList(services)));
    }

    @Test
    public void subscriberGetsTheListAndEachChangeOfIt() throws Exception {
        merge(device("tv", "other", "inet", 4000), service("player", "1"));
        service.subscribeFilter(filter(), callback);
        // Subscribing delivers the current list at once. Each later change delivers the whole list
        // again, not just the difference.
        assertEquals(Arrays.asList("servicesUpdate", "tv/player"), endpoint.next());

        merge(device("radio", "other", "inet", 4000), service("player", "1"));
        assertEquals(Arrays.asList("servicesUpdate", "tv/player", "radio/player"), endpoint.next());

        // a re-found device comes first without, then with it
        merge(device("tv", "other", "inet", 4001), service("player", "1"));
        assertEquals(Arrays.asList("servicesUpdate", "radio/player"), endpoint.next());
        assertEquals(Arrays.asList("servicesUpdate", "radio/player", "tv/player"), endpoint.next());

        // The radio now offers only "other", so it drops out of the player list.
        merge(device("radio", "other", "inet", 4000), service("other", "1"));
        assertEquals(Arrays.asList("servicesUpdate", "tv/player"), endpoint.next());

        // Unsubscribing with a SearchFilter built from the same map removes the last subscription,
        // and its cached connection goes with it.
        service.unsubscribeCallback(new filters.SearchFilter(filter()), callback);
        assertTrue(service.filterRegistry.callbacksByFilter.isEmpty());
        assertTrue(service.callbackCache.callbacks.isEmpty());
    }

    @Test
    public void timedSearchEndsWithRefreshCompleteAndCanBeRefreshed() throws Exception {
        // A 200 ms interval makes the timed search end quickly. The field is static, so the value
        // stays set for later tests in the same run.
        EndpointDiscoveryService.SEARCH_INTERVAL_MS = 200;
        merge(device("tv", "other", "inet", 4000), service("player", "1"));
        Map<String, String> timed = filter("TimedSearch", "true", "ActiveTransports", "inet");
        service.subscribeFilter(timed, callback);
        assertEquals(Arrays.asList("servicesUpdate", "tv/player"), endpoint.next());
        assertEquals(Arrays.asList("refreshComplete"), endpoint.next());
        // Once refreshComplete has arrived, the "icinet" explorer is no longer searching.
        assertFalse(registrar.manager.getExplorer("icinet").searching);

        // Refreshing the subscribed timed filter replays the list and a new refreshComplete.
        // Neither of the other two maps equals the subscribed one, so refreshing them returns
        // false.
        assertTrue(service.refreshFilter(timed, callback));
        assertEquals(Arrays.asList("servicesUpdate", "tv/player"), endpoint.next());
        assertEquals(Arrays.asList("refreshComplete"), endpoint.next());
        assertFalse(service.refreshFilter(filter(), callback));
        assertFalse(service.refreshFilter(filter("TimedSearch", "true"), callback));
    }

    @Test
    public void aFalseAnswerIsTriedThreeTimesAndADroppedOneAgainWithoutAFailure() throws Exception {
        merge(device("tv", "other", "inet", 4000), service("player", "1"));
        // When the endpoint answers false, the same update is delivered three times in all.
        endpoint.reply = SubscriberEndpoint.Reply.FALSE;
        service.subscribeFilter(filter(), callback);
        for (int i = 0; i < 3; i++) {
            assertEquals(Arrays.asList("servicesUpdate", "tv/player"), endpoint.next());
        }
        // Waits, for at most five seconds, until an empty task submitted after the deliveries has
        // run on the connection's executor, so no retry is still queued.
        service.callbackCache.getCallbackConnection(callback).executor.submit(() -> { }).get(5, TimeUnit.SECONDS);

        // A dropped answer causes exactly one repeat of the update, and no "Failed to connect"
        // line is logged.
        endpoint.reply = SubscriberEndpoint.Reply.DROP;
        merge(device("radio", "other", "inet", 4000), service("player", "1"));
        assertEquals(Arrays.asList("servicesUpdate", "tv/player", "radio/player"), endpoint.next());
        assertEquals(Arrays.asList("servicesUpdate", "tv/player", "radio/player"), endpoint.next());
        service.callbackCache.getCallbackConnection(callback).executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertTrue(ShadowLog.getLogsForTag("EndpointDiscoveryService").stream()
                .noneMatch(log -> log.msg.startsWith("Failed to connect")));
    }

    @Test
    public void aTimeoutThatDropsAGoneSubscriberDoesNotBlockASubscription() throws Exception {
        Callback gone = new Callback(new DeviceCallback(DeviceUtil.localDevice(), new ServiceDescription("gone", 1, (short) 0)));
        // Seeds a pending search for a subscriber that no longer exists, so the timeout task has
        // one search to expire.
        service.activeSearches.add(new EndpointDiscoveryService.PendingSearch(new SearchFilter(filter()), gone, Collections.<String>emptyList()));
        Thread timeout = new Thread(service.new SearchTimeoutTask());
        // subscribes while holding filterRegistry, as subscribeFilter does, once the timeout waits for it
        Thread subscribing = new Thread(() -> {
            synchronized (service.filterRegistry) {
                timeout.start();
                // Waits until the timeout has taken the search off activeSearches and is blocked
                // on filterRegistry, which this thread holds. Only then does it subscribe.
                while (timeout.getState() != Thread.State.BLOCKED || !service.activeSearches.isEmpty()) {
                    Thread.yield();
                }
                service.subscribeFilter(filter("TimedSearch", "true"), callback);
            }
        });
        timeout.setDaemon(true);
        subscribing.setDaemon(true);
        subscribing.start();
        // Both joins are bounded. If either thread is still alive afterwards, the two lock paths
        // deadlocked.
        subscribing.join(5000);
        timeout.join(5000);
        assertFalse(subscribing.isAlive() || timeout.isAlive());
        // No device was merged in this test, so the new subscriber gets a servicesUpdate with no
        // entries.
        assertEquals(Arrays.asList("servicesUpdate"), endpoint.next());
    }

    @Test
    public void aMergeDuringAFlushWaitsAndIsDeliveredAfterIt() throws Exception {
        // The tv is known first through cloud at port 5000 and then through inet at port 4000.
        // This gives the cloud flush a route to remove.
        registrar.manager.discovery.merge(new NetworkTransport("cloud", "internet"),
                new DeviceServices(device("tv", "other", "cloud", 5000), Arrays.asList(service("player", "1"))));
        merge(device("tv", "other", "inet", 4000), service("player", "1"));
        service.subscribeFilter(filter(), callback);
        // Marks cloud as pending, so flushPending has that transport to process.
        registrar.manager.discovery.pendingIds.add("cloud");
        Thread flush = new Thread(registrar.manager.discovery::flushPending);
        Thread later = new Thread(() -> merge(device("tv", "other", "inet", 4001), service("player", "1")));
        // the flush's delivery waits for filterRegistry while the inet merge comes in
        synchronized (service.filterRegistry) {
            // Starts the flush and then the later merge. It waits for each to block on
            // filterRegistry, held here, so both are queued behind the lock in that order.
            for (Thread thread : Arrays.asList(flush, later)) {
                thread.setDaemon(true);
                thread.start();
                while (thread.getState() != Thread.State.BLOCKED) {
                    Thread.yield();
                }
            }
            // While both threads wait, the stored tv still has inet port 4000, so the later merge
            // has not yet reached the entry store.
            Device stored = ((DiscoveryManager2.EntryStore.MergeEntry) registrar.manager.discovery.entryStore.entries.get("tv")).device;
            assertEquals(4000, stored.routes.get("inet").port);
        }
        flush.join(5000);
        later.join(5000);
        // After both finish, the subscriber's data for the filter shows only the inet route at
        // port 4001. The cloud flush was applied and the later merge came after it.
        List<ServiceEndpointData> data = service.filterRegistry.dataByFilter.get(new SearchFilter(filter()));
        assertEquals(Collections.singleton("inet"), data.get(0).device.routes.keySet());
        assertEquals(4001, data.get(0).device.routes.get("inet").port);
    }
}
