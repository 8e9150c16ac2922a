/*
 * A Discoverable that also exposes the ServiceDescription it offers.
 */
package app.discovery;

import model.ServiceDescription;

public interface DiscoverableEndpoint extends Discoverable {
    ServiceDescription getDescription();
}
