package websocket;

import protocol.ClientRequest;

import exceptions.InvalidHandshakeException;

import framing.Frame;
import framing.PingFrame;
import framing.PongFrame;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import handshake.ClientHandshake;
import handshake.DefaultHandshakeResponse;
import handshake.HandshakeRequest;
import handshake.HandshakeResponse;
import handshake.ServerHandshake;

public abstract class WebSocketAdapter {

    /**
     * Default accepts every client handshake. Override it and throw InvalidHandshakeException to
     * reject one.
     */
    public HandshakeResponse onWebsocketHandshakeReceivedAsServer(WebSocket conn, ClientRequest request, HandshakeRequest response) throws InvalidHandshakeException {
        return new DefaultHandshakeResponse();
    }

    /**
     * No-op. Throwing InvalidHandshakeException here rejects the server's reply.
     */
    public void onWebsocketHandshakeReceivedAsClient(WebSocket conn, HandshakeRequest request, ClientHandshake response) throws InvalidHandshakeException {

    }

    /**
     * Called after the client request is sent. No-op by default.
     */
    public void onWebsocketHandshakeSentAsClient(WebSocket conn, HandshakeRequest request) throws InvalidHandshakeException {

    }

    public abstract void onWebsocketMessage(WebSocket conn, String message);

    public abstract void onWebsocketMessage(WebSocket conn, ByteBuffer blob);

    public void onWebsocketPing(WebSocket conn, Frame f) {
        // Answers each ping with a pong built from it. Passing any frame that is not a PingFrame
        // throws ClassCastException.
        conn.sendFrame(new PongFrame((PingFrame) f));
    }

    /**
     * Pongs are ignored by default.
     */
    public void onWebsocketPong(WebSocket conn, Frame f) {
    }

    public abstract void onWebsocketOpen(WebSocket conn, ServerHandshake handshake);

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
    public void onWebsocketMessageFragment(WebSocket conn, Frame frame) {
    }

}
