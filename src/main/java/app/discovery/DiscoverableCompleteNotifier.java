/*
 * Passes the network name of the transport given at construction to a client's
 * discoverableCompleteNotify call, with the client cast to RegistrarService.Iface. A failed
 * connection is only logged with its error code.
 */
package app.discovery;

import api.RegistrarService;

import rpc.ServiceException;

import util.AsyncRunner;
import util.Log;

public final class DiscoverableCompleteNotifier implements AsyncRunner.Handler {
    public final DiscoveryTransport transport;

    public DiscoverableCompleteNotifier(DiscoveryTransport activeTransport) {
        this.transport = activeTransport;
    }

    @Override
    public final void handle(Object client) throws ServiceException {
        ((RegistrarService.Iface) client).discoverableCompleteNotify(this.transport.getNetworkName());
    }

    @Override
    public final void onError(int errorCode) throws ServiceException {
        Log.error("RegistrarService", "Failed to connect to discoverable complete callback: " + errorCode, null);
    }
}
