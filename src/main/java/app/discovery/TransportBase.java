/*
 * Gives empty versions of DiscoveryTransport's lifecycle steps, so a subclass overrides only those
 * it uses. The class stays abstract and leaves the rest of DiscoveryTransport, such as
 * getTransportId, to subclasses.
 */
package app.discovery;

/**
 * Base of the discovery transports. A transport that has nothing to do at a step of its
 * lifecycle keeps the step below, which does nothing.
 */
public abstract class TransportBase implements DiscoveryTransport {
    @Override
    public void initialize() {
    }

    @Override
    public void prepare() {
    }

    @Override
    public void activate() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void reset() {
    }
}
