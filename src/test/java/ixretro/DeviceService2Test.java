/*
 * Each test talks to a fresh SubscriberEndpoint through a generated DeviceService2 Thrift client
 * over the binary protocol. The tests check both what the client writes, read back through the
 * endpoint's recorded calls, and how it turns each reply mode into a result or a
 * TApplicationException. JUnit creates a new instance per test method, so every test gets its own
 * server and port, and @After stops it.
 */
package ixretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import model.Device;
import model.ServiceDescription;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceService2Test {
    private final SubscriberEndpoint endpoint;

    public DeviceService2Test() throws Exception {
        endpoint = new SubscriberEndpoint();
    }

    @After
    public void close() {
        endpoint.close();
    }

    /**
     * Each call opens a new connection with a 2000 ms timeout.
     */
    private DeviceService2.Client client() throws Exception {
        TSocket socket = new TSocket("127.0.0.1", endpoint.port, 2000);
        socket.open();
        return new DeviceService2.Client.Factory().getClient(new TBinaryProtocol(socket));
    }

    private static ServiceEndpointData endpointData() {
        Device tv = new Device();
        tv.uuid = "tv";
        // The endpoint records this entry as "tv/player": the device uuid, then the service id,
        // read as string field 1 of each nested struct.
        return new ServiceEndpointData(tv, new ServiceDescription("player", 1, (short) 0), Arrays.asList("inet"));
    }

    @Test
    public void servicesUpdateIsSentAndItsTrueReplyReturned() throws Exception {
        // In TRUE mode the reply carries success=true.
        assertTrue(client().servicesUpdate(Collections.singletonMap("ServiceId", "player"), Arrays.asList(endpointData())));
        assertEquals(Arrays.asList("servicesUpdate", "tv/player"), endpoint.next());
    }

    @Test
    public void failedRepliesThrowWithTheirType() throws Exception {
        // The two arrays pair up by index. EXCEPTION is sent as an INTERNAL_ERROR message.
        // WRONG_SEQUENCE echoes seqid+1, which the client rejects as BAD_SEQUENCE_ID. NO_RESULT
        // sends a result struct without a success field, giving MISSING_RESULT.
        int[] expected = {TApplicationException.INTERNAL_ERROR, TApplicationException.BAD_SEQUENCE_ID,
                TApplicationException.MISSING_RESULT};
        SubscriberEndpoint.Reply[] replies = {SubscriberEndpoint.Reply.EXCEPTION,
                SubscriberEndpoint.Reply.WRONG_SEQUENCE, SubscriberEndpoint.Reply.NO_RESULT};
        for (int i = 0; i < replies.length; i++) {
            endpoint.reply = replies[i];
            try {
                client().refreshComplete(Collections.singletonMap("ServiceId", "player"));
                fail("no exception for " + replies[i]);
            } catch (TApplicationException e) {
                assertEquals(expected[i], e.getType());
            }
            // The call is recorded before any reply is written, so even failed calls appear.
            // refreshComplete has no list field 2, so only its name is recorded.
            assertEquals(Arrays.asList("refreshComplete"), endpoint.next());
        }
    }

    @Test
    public void endpointDataEqualityTreatsNullPartsAlike() {
        // A null channelIds makes the objects unequal in both directions and changes the hash.
        // toString still prints the field, as "channelIds:null" at the end.
        ServiceEndpointData empty = new ServiceEndpointData();
        assertEquals(empty, new ServiceEndpointData());
        assertEquals(empty.hashCode(), new ServiceEndpointData().hashCode());
        assertEquals(endpointData(), endpointData());
        assertEquals(endpointData().hashCode(), endpointData().hashCode());
        ServiceEndpointData noChannels = endpointData();
        noChannels.channelIds = null;
        assertNotEquals(noChannels, endpointData());
        assertNotEquals(endpointData(), noChannels);
        assertNotEquals(empty.hashCode(), noChannels.hashCode());
        assertTrue(noChannels.toString().endsWith("channelIds:null)"));
    }
}
