/*
 * Exercises CallbackConnectionCache against a local SubscriberEndpoint. Registration keeps one
 * entry per service id, and invokeCallback runs the listener on a live connection. Entries whose
 * connection fails are evicted, and the failure reason is reported to the listener. The listener
 * calls refreshComplete and queues every connectFail reason for the tests to read. Other tests
 * drive ServiceDiscoveryRunnable and CallbackInvoker directly. They check that a connection made
 * on a retry is kept and closed by clearAll, and that clearAll and an invoker holding the
 * connection's lock do not wait on each other.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ixretro.DeviceService2;
import ixretro.SubscriberEndpoint;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import model.Device;
import model.Route;
import model.ServiceDescription;

import org.apache.thrift.TException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import api.Callback;

import filters.SearchFilter;

import service.DeviceCallback;

import util.ClientConnection;
import util.DeviceUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallbackConnectionCacheTest {
    /**
     * Each test gets its own endpoint, closed after the test. Tests read its port, the calls it
     * received through next(), and its count of open connections.
     */
    private final SubscriberEndpoint endpoint = new SubscriberEndpoint();
    /**
     * Only DeviceService2 is permitted, which is the class add() registers under.
     */
    private final CallbackConnectionCache cache = new CallbackConnectionCache(new Class<?>[] {DeviceService2.class});
    /**
     * An unbounded queue lets tests poll with a timeout for a reason reported from another thread.
     */
    private final BlockingQueue<Integer> failures = new LinkedBlockingQueue<>();
    private final ClientConnection.Listener<DeviceService2.Iface> listener = new ClientConnection.Listener<DeviceService2.Iface>() {
        @Override
        public boolean invoke(Object client) throws TException {
            return ((DeviceService2.Iface) client).refreshComplete(Collections.<String, String>emptyMap());
        }

        @Override
        public void connectFail(int reason) {
            failures.add(reason);
        }
    };

    /**
     * Declaring throws Exception here lets field initialisers throw checked exceptions, which Java
     * otherwise refuses.
     */
    public CallbackConnectionCacheTest() throws Exception {
    }

    @After
    public void close() {
        endpoint.close();
    }

    /** A callback on the local device, reached on the given port, or without a route for port 0. */
    private DeviceCallback callback(String id, int port) {
        Device local = new Device();
        local.uuid = DeviceUtil.getLocalUuid();
        // Port 0 leaves the device with no routes at all, which ClientConnection.connect rejects
        // with reason 1006.
        if (port != 0) {
            Route route = new Route();
            route.address = "127.0.0.1";
            route.port = port;
            local.putRoute("inet", route);
        }
        // The id becomes the service id that the cache keys its entries on, with access level 1.
        return new DeviceCallback(local, new ServiceDescription(id, 1, (short) 0));
    }

    private void add(DeviceCallback cb) {
        cache.addCallbackConnection(cb, new DeviceService2.Client.Factory(), DeviceService2.class);
    }

    @Test
    public void registeredCallbackIsInvokedOnItsConnection() throws Exception {
        DeviceCallback cb = callback("subscriber", endpoint.port);
        add(cb);
        // Adding a second callback built from the first, under the same service id, still leaves
        // one entry and one registered service.
        add(new DeviceCallback(cb));
        assertEquals(1, cache.callbacks.size());
        assertEquals(1, cache.getRegisteredServices().size());

        // invokeCallback returns 1 here after the listener ran against the endpoint, which records
        // the refreshComplete call. It returns 3 for an id that was never registered.
        assertEquals(1, cache.invokeCallback(cb, listener));
        assertEquals(Arrays.asList("refreshComplete"), endpoint.next());
        assertEquals(3, cache.invokeCallback(callback("unknown", endpoint.port), listener));

        // clearAll empties both the connection map and the registered services.
        cache.clearAll();
        assertTrue(cache.callbacks.isEmpty());
        assertTrue(cache.getRegisteredServices().isEmpty());
    }

    @Test
    public void unreachableCallbacksAreEvicted() throws Exception {
        // Binding port 0 and then closing the socket yields a local port that is almost surely
        // unused, so connecting to it is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        add(callback("noRoute", 0));
        add(callback("closed", closedPort));

        // Both failing cases still return 1, and the failure shows up in the listener's queue
        // instead. The reason is 1006 for the missing route and 1 for the refused connection. Each
        // is polled with a timeout because it may be reported from another thread, and both
        // entries end up evicted.
        assertEquals(1, cache.invokeCallback(callback("noRoute", 0), listener));
        assertEquals(Integer.valueOf(1006), failures.poll(5, TimeUnit.SECONDS));
        assertEquals(1, cache.invokeCallback(callback("closed", closedPort), listener));
        assertEquals(Integer.valueOf(1), failures.poll(5, TimeUnit.SECONDS));
        assertFalse(cache.callbacks.containsKey("noRoute"));
        assertFalse(cache.callbacks.containsKey("closed"));
    }

    @Test
    public void aConnectionMadeOnARetryIsKeptAndClosedOnRemoval() throws Exception {
        // registered before its route was known, so the first connect fails and a retry succeeds
        add(callback("subscriber", 0));
        DeviceCallback current = callback("subscriber", endpoint.port);
        // The notifier wraps the current callback, which carries the endpoint's port, together
        // with an empty filter.
        UpdateNotifier notifier = new UpdateNotifier(null, 2, new Callback(current),
                new SearchFilter(new HashMap<String, String>()), null, null);
        // The runnable gets the entry registered for the route-less callback. It runs on this
        // thread, so by the next line the endpoint has seen refreshComplete on the retried
        // connection.
        cache.new ServiceDiscoveryRunnable(current, notifier, cache.getCallbackConnection(current)).run();
        assertEquals(Arrays.asList("refreshComplete"), endpoint.next());

        cache.clearAll();
        // clearAll must close the connection the retry opened. The loop waits up to five seconds
        // (50 × 100 ms) for the endpoint's open count to reach 0, since the endpoint sees the
        // close asynchronously.
        for (int i = 0; i < 50 && endpoint.open.get() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, endpoint.open.get());
    }

    @Test
    public void clearAllDoesNotBlockAnInvokerThatEvictsItsEntry() throws Exception {
        DeviceCallback cb = callback("noRoute", 0);
        add(cb);
        // This is the same connection object the cache holds, so locking it on the invoking thread
        // contends with clearAll.
        CallbackConnectionCache.CallbackConnection connection = cache.getCallbackConnection(cb);
        Thread clearing = new Thread(cache::clearAll);
        // runs the invoker as the executor does, once clearAll waits for the connection's monitor
        Thread invoking = new Thread(() -> {
            synchronized (connection) {
                clearing.start();
                // The spin ends once clearAll has emptied the map and is blocked on this
                // connection's monitor. That is the order in which the invoker and clearAll would
                // wait on each other if eviction needed clearAll's lock.
                while (clearing.getState() != Thread.State.BLOCKED || !cache.callbacks.isEmpty()) {
                    Thread.yield();
                }
                // The invoker runs while the monitor is still held. The route-less callback makes
                // it fail with 1006 and evict an entry that clearAll has already removed.
                cache.new CallbackInvoker(cb, listener, connection).run();
            }
        });
        // These are daemon threads, so a hang shows up as a failed assertion after the five-second
        // joins and does not keep the test JVM alive.
        clearing.setDaemon(true);
        invoking.setDaemon(true);
        invoking.start();
        invoking.join(5000);
        clearing.join(5000);
        assertFalse(invoking.isAlive() || clearing.isAlive());
        // A plain poll suffices because the invoker has finished, so its reason is already queued.
        assertEquals(Integer.valueOf(1006), failures.poll());
    }
}
