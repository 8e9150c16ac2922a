/*
 * Maps a transport name to the channel that explores it through NetworkTransport.CHANNEL_MAP; a
 * name with no entry in the map is returned unchanged as its own channel.
 */
package net;

import app.discovery.NetworkTransport;

/** Names of the transports and of the channels that explore them. */
public final class TransportNames {
    private TransportNames() {
    }

    /** The explorer channel of a transport (NetworkTransport.CHANNEL_MAP), or the name itself. */
    public static String toChannel(String transport) {
        Object channel = NetworkTransport.CHANNEL_MAP.get(transport);
        return channel == null ? transport : (String) channel;
    }
}
