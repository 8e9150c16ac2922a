/*
 * The constructor builds the chain: the EndpointDiscoveryService gets this registrar and the
 * callback cache, DiscoveryManager2 wraps the service, and DeviceRegistry joins that to the store.
 * refresh flushes the routes of stopped transports. setServiceChannelsEnabled marks explorers as
 * searching, so that DeviceRegistry.cancelSearch can end them later.
 */
package app.discovery;

import java.util.Collection;
import java.util.List;

import model.ServiceDescription;

import platform.AppHost;

import rpc.ServiceException;

import util.Log;

/**
 * The registrar: runs discovery over a store, with an EndpointDiscoveryService that reports the
 * merged results to the callbacks of the given cache. The one created last is the AppHost's.
 */
public final class Registrar {
    public final DeviceRegistry manager;

    public Registrar(DiscoveryStore store, CallbackConnectionCache callbacks) {
        this.manager = new DeviceRegistry(store, new DiscoveryManager2(new EndpointDiscoveryService(this, callbacks)));
        // Each new registrar replaces the one AppHost held before.
        AppHost.getInstance().registrar = this;
    }

    public List<ServiceDescription> getLocalServices() {
        return manager.store.getLocalServices();
    }

    /** Removes from the known devices the routes of the transports stopped since. */
    public void refresh(boolean forced) {
        Log.debug("Registrar", "refresh, forced=" + forced, null);
        // Either value of forced takes the same path; only the log line differs.
        manager.discovery.flushPending();
    }

    /** Starts searches on the explorers, all of them when explorerIds is null. */
    public void setServiceChannelsEnabled(String serviceId, List<String> explorerIds, boolean sameAccount)
            throws ServiceException {
        // With a list, only those ids are touched; explorers before an unknown id stay marked as
        // searching when the exception is thrown.
        Collection<String> ids = explorerIds == null ? manager.explorers.keySet() : explorerIds;
        for (String id : ids) {
            Explorer explorer = manager.getExplorer(id);
            if (explorer == null) {
                throw new ServiceException("No explorer " + id);
            }
            explorer.searching = true;
        }
        Log.debug("Registrar", "searching on " + ids + " for " + serviceId + ", same account: " + sameAccount, null);
    }
}
