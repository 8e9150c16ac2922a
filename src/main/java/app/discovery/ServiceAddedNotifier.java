/*
 * Holds a device, its service description and a service name, and passes all three to a client's
 * serviceAdded call when handle runs. The client is cast to RegistrarService.Iface, so any other
 * type fails the cast. A connection failure is only logged with its error code.
 */
package app.discovery;

import model.Device;
import api.RegistrarService;
import model.ServiceDescription;

import rpc.ServiceException;

import util.AsyncRunner;
import util.Log;

public final class ServiceAddedNotifier implements AsyncRunner.Handler {
    public final Device device;
    public final ServiceDescription description;
    public final String serviceName;

    public ServiceAddedNotifier(Device device, ServiceDescription description, String serviceName) {
        this.device = device;
        this.description = description;
        this.serviceName = serviceName;
    }

    @Override
    public final void handle(Object client) throws ServiceException {
        ((RegistrarService.Iface) client).serviceAdded(this.device, this.description, this.serviceName);
    }

    @Override
    public final void onError(int errorCode) throws ServiceException {
        Log.error("RegistrarService", "Failed to connect to service added callback: " + errorCode, null);
    }
}
