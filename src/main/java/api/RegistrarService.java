/*
 * Only a namespace for the registrar's Iface: the private constructor prevents instances, and each
 * Iface call may fail with ServiceException.
 */
package api;

import model.Device;
import model.ServiceDescription;

import rpc.ServiceException;

/** The calls a registrar client takes. */
public final class RegistrarService {
    private RegistrarService() {
    }

    public interface Iface {
        void discoverableComplete(String networkName) throws ServiceException;

        void discoverableCompleteNotify(String networkName) throws ServiceException;

        void serviceAdded(Device device, ServiceDescription description, String serviceName) throws ServiceException;
    }
}
