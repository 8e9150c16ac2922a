/*
 * Carries one pending notification for a subscriber: the filter, the endpoint list and a kind that
 * chooses the remote call. invoke runs it against a DeviceService2 client, and connectFail handles
 * a failed connection, unsubscribing for one error code.
 */
package app.discovery;

import org.apache.thrift.TException;

import api.Callback;
import ixretro.DeviceService2;

import enums.IntEnum;

import filters.SearchFilter;

import java.util.List;

import rpc.ServiceException;

import util.AsyncRunner;
import util.DeviceUtils;
import util.Log;

public final class UpdateNotifier implements AsyncRunner.Listener<DeviceService2.Iface> {
    public final int kind;
    public final EndpointDiscoveryService owner;
    public final SearchFilter filter;
    public final Callback callback;
    /**
     * The callback as registered, kept apart from callback, which may carry a refreshed device
     * record; unsubscribing needs the registered object.
     */
    public final Callback originalCallback;
    public final List services;

    public UpdateNotifier(EndpointDiscoveryService owner, int kind, Callback callback, SearchFilter filter, List services, Callback originalCallback) {
        this.owner = owner;
        this.kind = kind;
        this.callback = callback;
        this.filter = filter;
        this.services = services;
        this.originalCallback = originalCallback;
    }

    /**
     * kind is mapped through IntEnum.ordinal: 0 sends the endpoint list with the filter's raw
     * form, and 1 reports refresh completion. Any other value throws ServiceException. The
     * returned boolean is the remote call's own result.
     */
    public boolean invoke(Object client) throws TException {
        DeviceService2.Iface service = (DeviceService2.Iface) client;
        switch (IntEnum.ordinal(this.kind)) {
            case 0:
                Log.info("EndpointDiscoveryService", String.format("servicesUpdate: cb=%s filter=%s count=%d", new Object[]{DeviceUtils.describeCallback(this.callback), this.filter, Integer.valueOf(this.services.size())}), null);
                return service.servicesUpdate(this.filter.rawFilter, this.services);
            case 1:
                Log.info("EndpointDiscoveryService", String.format("refreshComplete cb:%s, filter:%s", new Object[]{DeviceUtils.describeCallback(this.callback), this.filter}), null);
                return service.refreshComplete(this.filter.rawFilter);
            default:
                throw new ServiceException("Method is not found: " + this.kind);
        }
    }

    public void connectFail(int errorCode) throws ServiceException {
        Log.error("EndpointDiscoveryService", "Failed to connect to service updated callback: " + errorCode, null);
        // Only this error code drops the subscription; every other code is just logged.
        if (errorCode == 1006) {
            this.owner.unsubscribeCallback(this.filter, this.originalCallback);
        }
    }
}
