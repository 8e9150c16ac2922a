package app.discovery;

/** What a transport reports to once attached. */
public interface CallbackOwner {
    /** The transport stopped: its routes are to leave the known devices. */
    void transportStopped(DiscoveryTransport transport);
}
