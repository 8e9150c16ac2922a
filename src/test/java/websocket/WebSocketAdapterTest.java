/*
 * Tests the default behaviour of WebSocketAdapter by calling its callbacks directly on a fake
 * connection and checking what was sent back or returned. The anonymous subclass gives every other
 * callback an empty body, so only the adapter's own ping and handshake handling runs. The sent
 * list is a fresh field per test instance, so each test starts with nothing recorded.
 */
package websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.HandshakeImpl1Client;
import org.java_websocket.handshake.HandshakeImpl1Server;
import org.java_websocket.handshake.Handshakedata;
import org.junit.Test;

public class WebSocketAdapterTest {

    private final List<Framedata> sent = new ArrayList<>();
    /**
     * The method reference makes this single-method WebSocket append whatever it is handed to
     * sent, so tests can read the reply frames without opening a socket.
     */
    private final WebSocket conn = sent::add;

    private final WebSocketAdapter adapter = new WebSocketAdapter() {
        public void onWebsocketMessage(WebSocket c, String m) { }
        public void onWebsocketMessage(WebSocket c, ByteBuffer b) { }
        public void onWebsocketOpen(WebSocket c, Handshakedata h) { }
        public void onWebsocketClose(WebSocket c, int i, String r, boolean b) { }
        public void onWebsocketClosing(WebSocket c, int i, String r, boolean b) { }
        public void onWebsocketCloseInitiated(WebSocket c, int i, String r) { }
        public void onWebsocketError(WebSocket c, Exception e) { }
        public void onWriteDemand(WebSocket c) { }
        public InetSocketAddress getLocalSocketAddress(WebSocket c) { return null; }
        public InetSocketAddress getRemoteSocketAddress(WebSocket c) { return null; }
    };

    @Test
    public void answersAPingWithAPongOfItsPayload() {
        PingFrame ping = new PingFrame();
        ping.setPayload(ByteBuffer.wrap(new byte[] {1, 2, 3}));

        adapter.onWebsocketPing(conn, ping);

        assertEquals(1, sent.size());
        assertTrue(sent.get(0) instanceof PongFrame);
        // assertArrayEquals compares the whole backing array, so the pong's payload buffer must
        // wrap exactly these three bytes and nothing more.
        assertArrayEquals(new byte[] {1, 2, 3}, sent.get(0).getPayloadData().array());
    }

    @Test
    public void acceptsAClientHandshakeByDefault() throws Exception {
        // A blank client handshake under Draft_6455 is enough for the default to answer with a
        // server handshake; a rejection thrown as an exception would fail the test.
        assertTrue(adapter.onWebsocketHandshakeReceivedAsServer(conn, new Draft_6455(), new HandshakeImpl1Client())
                instanceof HandshakeImpl1Server);
    }
}
