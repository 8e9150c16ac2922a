/*
 * Base callback set for WebSocket connections. Handshake and ping/pong hooks have default
 * behavior; message, lifecycle, error, write-demand and address callbacks must be implemented by
 * subclasses. Each callback receives the WebSocket it concerns, so one adapter can serve many
 * connections.
 */
package websocket;

import org.java_websocket.drafts.Draft;

import org.java_websocket.exceptions.InvalidDataException;

import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.framing.PongFrame;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.handshake.HandshakeImpl1Server;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.handshake.Handshakedata;

public abstract class WebSocketAdapter {

    /**
     * Default accepts every client handshake. Override it and throw InvalidDataException to
     * reject one.
     */
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        return new HandshakeImpl1Server();
    }

    /**
     * No-op. Throwing InvalidDataException here rejects the server's reply.
     */
    public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, ClientHandshake request, ServerHandshake response) throws InvalidDataException {

    }

    /**
     * No-op hook called with the request once sent; subclasses may override it.
     */
    public void onWebsocketHandshakeSentAsClient(WebSocket conn, ClientHandshake request) throws InvalidDataException {

    }

    public abstract void onWebsocketMessage(WebSocket conn, String message);

    public abstract void onWebsocketMessage(WebSocket conn, ByteBuffer blob);

    public void onWebsocketPing(WebSocket conn, Framedata frame) {
        // Answers each ping with a pong built from that ping; the cast fails with
        // ClassCastException if a non-ping frame is passed.
        conn.sendFrame(new PongFrame((PingFrame) frame));
    }

    /**
     * Pongs are ignored by default.
     */
    public void onWebsocketPong(WebSocket conn, Framedata frame) {
    }

    /**
     * Called once the handshake has completed and the connection is open.
     */
    public abstract void onWebsocketOpen(WebSocket conn, Handshakedata handshake);

    /**
     * remote tells whether the peer, not this side, closed the connection.
     */
    public abstract void onWebsocketClose(WebSocket conn, int code, String reason,
                                          boolean remote);

    public abstract void onWebsocketClosing(WebSocket conn, int code, String reason,
                                            boolean remote);

    public abstract void onWebsocketCloseInitiated(WebSocket conn, int code,
                                                   String reason);

    public abstract void onWebsocketError(WebSocket conn, Exception ex);

    public abstract void onWriteDemand(WebSocket conn);

    public abstract InetSocketAddress getLocalSocketAddress(WebSocket conn);

    public abstract InetSocketAddress getRemoteSocketAddress(WebSocket conn);

    @Deprecated
    public void onWebsocketMessageFragment(WebSocket conn, Framedata frame) {
    }

}
