/*
 * Minimal connection contract: sending one frame, plus the connection lifecycle states.
 */
package websocket;

import org.java_websocket.framing.Framedata;

public interface WebSocket {

    void sendFrame(Framedata frame);

    public static enum ReadyState {
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED;
    }

}
