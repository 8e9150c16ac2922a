package app.discovery;

import service.DeviceCallback;
import ixretro.DeviceService2;
import store.CallbackStore;
import rpc.ServiceException;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.TException;
import text.StringUtil;
import util.ClientConnection;
import util.DiscoveryUtils;
import util.Log;
import util.ThreadPools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Caches client connections associated with remote callbacks subscribed to receive data.
 * All operations that modify the cache are atomic; clearAll removes one entry at a time.
 */
public final class CallbackConnectionCache {

    private static final String TAG = "CallbackConnectionCache";

    /**
     * Guards the callback map and the callback store.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Cache of (client connection, executor) pairs keyed by the callback's serviceId String.
     */
    public final HashMap<String, CallbackConnection<?, ?>> callbacks =
            new HashMap<String, CallbackConnection<?, ?>>();

    /**
     * Store for callback services.
     */
    public final CallbackStore store;

    /**
     * Wrapper for client connection and callback data executor service.
     */
    public final class CallbackConnection<N,T extends TServiceClient> {

        // Callback should remain active while connected == true;
        public boolean connected;
        /**
         * A single-thread executor, so invocations for one callback run one at a time in
         * submission order.
         */
        public final ExecutorService executor;
        /**
         * Not final: ServiceDiscoveryRunnable replaces this holder when it reconnects after a
         * failed invocation.
         */
        public ClientConnection<N, T> client;

        /**
         * Set up the internal components to connect to the remote callback and execute it in
         * the data executor.
         *
         * @param callback remote callback
         * @param clientHandler client handler for the callback service
         */
        public CallbackConnection(DeviceCallback callback, TServiceClientFactory<T> clientHandler) {
            this.client = new ClientConnection<N, T>(callback, clientHandler);
            this.executor = Executors.newSingleThreadExecutor(
                    new ThreadPools.NamedThreadFactory("CallbackConnectionCache_Data"));
            this.connected = true;
        }
    }

    /**
     * Callback data processor implemented as a Runnable for the cached executor service.
     */
    public final class CallbackInvoker<N,T extends TServiceClient> implements Runnable {

        public final ClientConnection.Listener<N> callback;
        public final DeviceCallback device;
        public final CallbackConnection<N, T> connection;

        /**
         *
         * @param device callback
         * @param callback listener invoked with the connected client
         * @param connection client-executor tuple
         */
        public CallbackInvoker(final DeviceCallback device, final ClientConnection.Listener<N> callback,
                        final CallbackConnection<N, T> connection) {
            this.device = device;
            this.callback = callback;
            this.connection = connection;
        }

        @Override
        public final void run() {
            N client = null;
            // No need to lock the cache -- just lock the connection object.

            synchronized (this.connection) {
                // Re-check to see if the connection has not been invalidated before blocking
                if (this.connection.connected) {
                    ClientConnection<N, T> clientHolder = this.connection.client;
                    synchronized (clientHolder) {
                        try {
                            // Blocks for up to the 2000 timeout while holding both the connection
                            // and the holder monitors. removeCallback waits here before it can
                            // mark the connection disconnected.
                            client = (N)clientHolder.connect(2000);
                        } catch (TException e) {
                            logConnectFailure(e, this.device);
                            // Runs while this thread holds the connection monitor. If
                            // removeCallback is reached, it re-enters that monitor on the same
                            // thread, which Java allows.
                            handleConnectFailure(e);
                            // Closed after the listener is told. The entry may already have been
                            // evicted by then.
                            clientHolder.close();
                        }
                    }
                }
            }

            // The listener runs outside the connection lock, so a slow callback does not hold up
            // removal. Locking on the client serialises use of the same client object.
            if (client != null) {
                try {
                    synchronized (client) {
                        this.callback.invoke(client);
                    }
                } catch (Exception e) {
                    logConnectFailure(e, this.device);
                    // A failure inside the listener is handled like a connect failure, but the
                    // holder is not closed here.
                    handleConnectFailure(e);
                }
            }
        }

        public final void logConnectFailure(Exception e, DeviceCallback device) {
            if (e instanceof ServiceException) {
                Log.error(TAG, "Exception (WPTException), when attempting to connect to callback:"
                            + DiscoveryUtils.describeCallback(device) + ", reason=" +
                            ((ServiceException) e).reason + ", message="
                            + e.getMessage(), null);
            } else if (e instanceof TTransportException) {
                Log.error(TAG, "Exception (TTransportException), when attempting to connect to callback:"
                                + DiscoveryUtils.describeCallback(device)
                        + ", reason=" + ((TTransportException) e).getType()
                        + ", message=" + e.getMessage(), null);
            } else {
                Log.error(TAG, "Failed to connect to callback: " +
                                DiscoveryUtils.describeCallback(device), e);
            }
        }

        /**
         * Only ServiceException with reason 1006 or TTransportException with type 1 evicts the cache entry; other
         * codes keep it. Any other exception type is only logged, and the listener is not told.
         */
        public final void handleConnectFailure(Exception e) {

            if (e instanceof ServiceException) {
                // Drop the cached connection when the failure reason is 1006.
                ServiceException serviceException = (ServiceException) e;
                if (serviceException.reason == 1006) {
                    removeCallbackConnection(this.device);
                }
                try {
                    ((ClientConnection.Listener) this.callback).connectFail(serviceException.reason);
                } catch (TException e1) {
                    Log.error(TAG, "handler.connectFail() throw exception", e1);
                }
            } else if (e instanceof TTransportException) {
                int errorType = ((TTransportException) e).getType();
                if (errorType == TTransportException.NOT_OPEN) {
                    removeCallbackConnection(this.device);
                }
                try {
                    this.callback.connectFail(errorType);
                } catch (TException rpcEx) {
                    Log.error(TAG, "handler.connectFail() throw exception", rpcEx);
                }
            }
        }
    }

    /**
     * Invokes a service discovery callback, retrying the connection up to three times.
     */
    public final class ServiceDiscoveryRunnable implements Runnable {

        public final ClientConnection.ServiceListener<DeviceService2.Iface> callback;
        public final DeviceCallback device;
        public final CallbackConnection<DeviceService2.Iface, DeviceService2.Client> connection;

        public ServiceDiscoveryRunnable(final DeviceCallback device,
                final ClientConnection.ServiceListener<DeviceService2.Iface> callback,
                final CallbackConnection<DeviceService2.Iface, DeviceService2.Client> connection) {
            this.device = device;
            this.callback = callback;
            this.connection = connection;
        }

        @Override
        public final void run() {
            // connectClient already makes up to three attempts and notifies the listener if all
            // fail. A null client here means that failure has been reported.
            DeviceService2.Iface client = connectClient();

            if (client != null) {
                int maxTry = 3;
                int i = 0;
                boolean success = false;
                Exception exception = null;
                // Stops on success, after three failed invocations, or when reconnecting returns
                // null. An invocation that answers false counts as a failed one. Each exception
                // closes the holder and installs a fresh one before reconnecting.
                while (i < maxTry && client != null && !success) {
                    try {
                        synchronized (client) {
                            success = ((UpdateNotifier) this.callback).invoke(client);

                            Log.debug(TAG, "Service discovery callback invokes successfully" , null);
                        }
                        if (!success) {
                            i++;
                        }
                    } catch (Exception e) {
                        exception = e;
                        logConnectFailure(e, this.device);
                        i++;
                        connection.client.close();
                        // The replacement is built from this.device with a DeviceService2 factory,
                        // not from the handler given at registration.
                        connection.client = new ClientConnection<DeviceService2.Iface, DeviceService2.Client>(
                                this.device, new DeviceService2.Client.Factory());
                        client = connectClient();
                    }
                }

                // Reported only when no try succeeded and the last reconnect did not already report
                // its own failure. A null exception matches neither instanceof check, so
                // notifyFailure then does nothing.
                if (!success && client != null) {
                    notifyFailure(exception);
                }
            }
        }

        public final DeviceService2.Iface connectClient() {
            DeviceService2.Iface client = null;

            synchronized (this.connection) {
                if (this.connection.connected) {
                    client = createClientWithRetry(this.connection.client);
                }
            }

            return client;
        }

        /**
         * Up to three connect attempts. After each failure the holder is closed and a fresh one is
         * built and stored in the connection for the next try. Returns null once the listener has
         * been told of the last failure.
         */
        public final DeviceService2.Iface createClientWithRetry(ClientConnection<DeviceService2.Iface, DeviceService2.Client> clientHolder) {
            synchronized (clientHolder) {
                int maxTry = 3;
                int i = 0;
                DeviceService2.Iface client = null;
                Exception connectException = null;
                while (i < maxTry && client == null) {
                    try {
                        Log.debug(TAG, "Create client for service discovery callback: Retry= " + i, null);

                        client = clientHolder.connect(2000);
                    } catch (TException e) {
                        connectException = e;
                        logConnectFailure(e, this.device);
                        i++;
                        clientHolder.close();
                        clientHolder = this.connection.client = new ClientConnection<DeviceService2.Iface, DeviceService2.Client>(
                                this.device, new DeviceService2.Client.Factory());
                    }
                }

                if (client == null) {
                    notifyFailure(connectException);
                }

                return client;
            }
        }

        public final void logConnectFailure(Exception e, DeviceCallback device) {
            if (e instanceof ServiceException) {
                Log.error(TAG, "Exception (WPTException), when attempting to connect to callback:"
                        + DiscoveryUtils.describeCallback(device) + ", reason=" +
                        ((ServiceException) e).reason + ", message="
                        + e.getMessage(), null);
            } else if (e instanceof TTransportException) {
                Log.error(TAG, "Exception (TTransportException), when attempting to connect to callback:"
                                + DiscoveryUtils.describeCallback(device)
                                + ", reason=" + ((TTransportException) e).getType()
                                + ", message=" + e.getMessage(), null);
            } else {
                Log.error(TAG, "Failed to connect to callback: " +
                        DiscoveryUtils.describeCallback(device), e);
            }
        }

        /**
         * Same eviction rules as CallbackInvoker: reason 1006 or transport type 1 drops the entry.
         * Other exception types are ignored.
         */
        public final void notifyFailure(Exception exception) {

            if (exception instanceof ServiceException) {
                // Drop the cached connection when the failure reason is 1006.
                ServiceException serviceException = (ServiceException) exception;
                if (serviceException.reason == 1006) {
                    removeCallbackConnection(this.device);
                }
                try {
                    ((UpdateNotifier) this.callback).connectFail(serviceException.reason);
                } catch (TException e1) {
                    Log.error(TAG, "handler.connectFail() throw exception", e1);
                }
            } else if (exception instanceof TTransportException) {
                int errorType = ((TTransportException) exception).getType();
                if (errorType == TTransportException.NOT_OPEN) {
                    removeCallbackConnection(this.device);
                }
                try {
                    ((UpdateNotifier) this.callback).connectFail(errorType);
                } catch (TException rpcEx) {
                    Log.error(TAG, "handler.connectFail() throw exception", rpcEx);
                }
            }
        }
    }

    /**
     *
     * @param types permitted callback classes
     */
    public CallbackConnectionCache(final Class<?>[] types) {
        this.store = new CallbackStore(types);
    }

    /**
     * Return the callback connection associated with the callback.
     *
     * @param callback DeviceCallback to check for
     * @return CallbackConnection, or null if not found
     */
    public final CallbackConnection getCallbackConnection(final DeviceCallback callback) {
        final CallbackConnection connection;
        // getCallbackId throws IllegalArgumentException for a callback without a service id. The
        // read lock is released in finally either way.
        lock.readLock().lock();
        try {
            connection = callbacks.get(getCallbackId(callback));
        } finally {
            lock.readLock().unlock();
        }

        return connection;
    }

    /**
     * Return the callback id for the callback: callback.callback.serviceId.
     *
     * @param callback contains the id to extract
     * @return callback id
     */
    public static String getCallbackId(final DeviceCallback callback) {
        // The key is only the service id. Two callbacks with the same service id on different
        // devices map to one entry.
        if (callback == null || callback.callback == null
                || StringUtil.isEmpty(callback.callback.serviceId)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- must contain a callback service with a valid service ID");
        }

        return callback.callback.serviceId;
    }

    /**
     * Returns the set of services registered and managed.
     *
     * @return Set of services
     */
    public final Set getRegisteredServices() {
        lock.readLock().lock();
        try {
            // The read lock covers only this call. The caller's later use of the returned set is
            // not under the lock.
            return store.getServices();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Checks to see if the callback is valid.
     * Invalid callbacks include: null, null service, empty service id, null device, and non-local device.
     *
     * @param callback data callback
     * @return true if valid callback, false otherwise.
     */
    public final boolean isValidCallback(final DeviceCallback callback) {
        if (callback == null || callback.device == null || callback.callback == null) {
            return false;
        }

        if (StringUtil.isEmpty(callback.callback.serviceId)) {
            return false;
        }

        // Only callbacks hosted on the local device are accepted.
        if (!DiscoveryUtils.isLocalDevice(callback.device)) {
            return false;
        }

        return true;
    }

    /**
     * Register a callback connection to be cached if and only if it does not already
     * exist in the cache.
     *
     * @param callback callback
     * @param clientHandler client creation handler
     * @param type callback class type
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    public final <N, T extends TServiceClient> void addCallbackConnection(final DeviceCallback callback,
                                          final TServiceClientFactory<T> clientHandler,
                                          final Class<N> type) {
        if (!isValidCallback(callback)) {
            throw new IllegalArgumentException(
                    "Invalid DeviceCallback -- callback must be hosted on local device");
        }

        /* Check before entering the lock to see if it already exists within the cache. */
        boolean found = (getCallbackConnection(callback) != null);
        // The unlocked lookup is only a fast path. Another thread can insert between it and taking
        // the write lock, hence the re-check below.
        if (!found) {
            final DeviceCallback copy = new DeviceCallback(callback);
            this.lock.writeLock().lock();
            try {
                if (callbacks.containsKey(getCallbackId(copy))) {
                    Log.warn(TAG, "Redundant call for addCallbackConnection for callback: " +
                            DiscoveryUtils.describeCallback(copy), null);
                    return;
                }

                // Map and store are updated under one write lock, so readers see both entries or
                // neither.
                this.callbacks.put(getCallbackId(copy),
                        new CallbackConnection(copy, clientHandler));

                store.addCallback(type, copy);
            } finally {
                this.lock.writeLock().unlock();
            }
        }
    }

    /**
     * Invoke the callback with the given data if the callback was registered.
     *
     * @param callback application callback
     * @param data callback data
     * @return 1 if the callback was successfully invoked, 2 if the executor rejected it, 3 if callback is not registered
     */
    @SuppressWarnings("unchecked")
    public final int invokeCallback(final DeviceCallback callback, final ClientConnection.Listener data) {
        final CallbackConnection connection = getCallbackConnection(callback);

        if (connection != null) {
            try {
                // Returns before the callback runs. A result of 1 means the task was queued, not
                // that it was delivered.
                connection.executor.execute(new CallbackInvoker(callback, data, connection));
            } catch (RejectedExecutionException e) {
                Log.info(TAG, "couldn't invoke callback on executor. reason: " + e.getMessage(), null);
                return 2;
            }
            return 1;
        }

        Log.info(TAG, "No callback data found when trying to invoke callback: " +
                DiscoveryUtils.describeCallback(callback), null);

        return 3;
    }

    /**
     * Remove all active callbacks.
     */
    public final void clearAll() {
        final ArrayList<String> keys;
        this.lock.writeLock().lock();
        try {
            // Keys are copied because removeCallback mutates the map.
            keys = new ArrayList<String>(this.callbacks.keySet());
        } finally {
            this.lock.writeLock().unlock();
        }
        // Removed outside the write lock: removeCallback takes it itself and waits for each
        // connection's monitor without it, so an invoker that evicts its entry while holding that
        // monitor is not blocked.
        for (final String cb : keys) {
            removeCallback(cb);
        }
    }

    /**
     * Remove the tuple from the reference cache if the callback is valid.
     *
     * @param callback application callback
     */
    public final void removeCallbackConnection(final DeviceCallback callback) {
        // Invalid callbacks, including ones on a non-local device, are ignored without error.
        if (isValidCallback(callback)) {
            removeCallback(getCallbackId(callback));
        }
    }

    /**
     * Remove the callback.
     *
     * @param id callback id
     */
    public final void removeCallback(final String id) {
        CallbackConnection clientCallbackPair;
        this.lock.writeLock().lock();
        try {
            clientCallbackPair = this.callbacks.remove(id);
            Log.info(TAG,
                  (clientCallbackPair == null ? "No callback entry found for: "
                                              : "Removing callback connection for: ")
                      + id,
                  null);

            // The store entry is removed even when the map had no entry for the id.
            store.removeCallback(id);


        } finally {
            this.lock.writeLock().unlock();
        }

        // Teardown runs after the write lock is released, so waiting on an in-flight connect does
        // not hold the cache lock.
        if (clientCallbackPair != null) {
            synchronized (clientCallbackPair) {
                // Mark the tuple as removed so pending invokers skip connecting.
                clientCallbackPair.connected = false;
            }
            // Closed only after connected is cleared, so queued invokers skip connecting instead
            // of reopening the client.
            clientCallbackPair.client.close();

            // Graceful shutdown lets already submitted tasks finish.
            clientCallbackPair.executor.shutdown();
        }


    }
}
