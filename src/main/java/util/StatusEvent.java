/*
 * An immutable value carrying only whether the network is now connected.
 */
package util;

/** A change of network connectivity, as transports are told of it. */
public final class StatusEvent {
    public final boolean connected;

    public StatusEvent(boolean connected) {
        this.connected = connected;
    }
}
