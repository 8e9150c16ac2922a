package websocket;

import framing.Frame;

public interface WebSocket {

    void sendFrame(Frame frame);

    public static enum ReadyState {
        /**
         * Listed in lifecycle order, from not yet connected to closed.
         */
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED;
    }

}
