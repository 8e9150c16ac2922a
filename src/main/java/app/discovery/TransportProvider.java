/*
 * Supplies the available discovery transports as an array.
 */
package app.discovery;

public interface TransportProvider {
    DiscoveryTransport[] getTransports();
}
