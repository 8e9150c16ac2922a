/*
 * Passes the network name of the transport given at construction to a client's
 * discoverableComplete call, with the client cast to RegistrarService.Iface. A failed connection
 * is only logged with its error code.
 */
package app.discovery;

import api.RegistrarService;

import rpc.ServiceException;

import util.AsyncRunner;
import util.Log;

public final class DiscoverableCompleteListener implements AsyncRunner.Handler {
    public final DiscoveryTransport transport;

    public DiscoverableCompleteListener(DiscoveryTransport activeTransport) {
        this.transport = activeTransport;
    }

    @Override
    public final void handle(Object client) throws ServiceException {
        ((RegistrarService.Iface) client).discoverableComplete(this.transport.getNetworkName());
    }

    @Override
    public final void onError(int errorCode) throws ServiceException {
        Log.error("RegistrarService", "Failed to connect to discoverable complete callback: " + errorCode, null);
    }
}
