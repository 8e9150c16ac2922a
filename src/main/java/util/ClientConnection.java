/*
 * Lazily opens one Thrift binary-protocol socket to a callback's device and caches the client
 * built on it. Repeated connect calls reuse that client until close. connect and close lock the
 * same object, so a close never runs halfway through an open. Listener is how callers receive
 * either the client or the reason for a failure.
 */
package util;

import model.Route;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;

import rpc.ServiceException;

import service.DeviceCallback;

/**
 * A Thrift connection to a callback's device, through the address and port of its "inet" route,
 * with the client the factory builds on it. A device without that route fails with reason 1006.
 */
public final class ClientConnection<N, T extends TServiceClient> {

    /** Gets the connected client, or the reason no connection could be made. */
    public interface Listener<N> {
        boolean invoke(Object client) throws TException;

        void connectFail(int reason) throws TException;
    }

    /** A listener of service discovery callbacks. */
    public interface ServiceListener<N> extends Listener<N> {
    }

    public final DeviceCallback callback;
    public final TServiceClientFactory<T> factory;
    private TSocket socket;
    private T client;

    public ClientConnection(DeviceCallback callback, TServiceClientFactory<T> factory) {
        this.callback = callback;
        this.factory = factory;
    }

    /** Opens the connection unless it is open, waiting at most timeout ms, and returns the client. */
    @SuppressWarnings("unchecked")
    public synchronized N connect(int timeout) throws TException {
        // client doubles as the connected flag. close resets it, so the next connect opens a fresh
        // socket and reads the route again.
        if (client == null) {
            // A device with no route map at all fails the same way as one without an "inet" entry.
            Route route = callback.device.routes == null ? null : callback.device.routes.get("inet");
            if (route == null) {
                throw new ServiceException(1006, "No inet route to " + DeviceUtil.describeCallback(callback));
            }
            // timeout is in milliseconds and goes to the socket. It applies only when a new socket
            // is opened, never to a cached client.
            socket = new TSocket(route.address, route.port, timeout);
            socket.open();
            client = factory.getClient(new TBinaryProtocol(socket));
        }
        // N is the caller's view of the client. The cast is unchecked, so a mismatch shows up only
        // where the result is used.
        return (N) client;
    }

    public synchronized void close() {
        if (socket != null) {
            socket.close();
        }
        // The fields are cleared even when no socket was open, which leaves the object ready for
        // another connect.
        socket = null;
        client = null;
    }
}
