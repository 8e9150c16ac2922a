/*
 * Answers device-service RPCs for the local device. It reports the local device and its local
 * services, looks up one local service by id, and merges service lists sent by remote devices into
 * the DeviceRegistry under a named explorer. addServices only adds. updateServices first calls
 * registry.prepareUpdate for that explorer and device, then adds. addServicesAsync runs
 * updateServices on a pool thread and at once returns the local device's own services.
 * getProcessor wraps this object in a DeviceProcessor, so incoming Thrift calls reach these
 * methods. The lifecycle and callback-state methods return without doing anything.
 */
package app.discovery;

import model.DeviceServices;
import service.DeviceService;
import model.Device;
import service.DeviceCallback;
import model.ServiceDescription;
import service.DeviceProcessor;
import service.ServiceResult;
import platform.AppHost;
import platform.ServiceBase;
import text.StringUtil;
import util.DiscoveryUtils;
import util.Log;
import util.ThreadPools;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of DeviceService.
 */
public final class DeviceManagerService extends ServiceBase implements DeviceService {

    public final DeviceRegistry registry;

    public DeviceManagerService(DeviceRegistry registry) {
        Log.info("DeviceManagerService", "DeviceManagerService instantiating" , null);
        this.registry = registry;
    }

    @Override
    public final TProcessor getProcessor() {
        return new DeviceProcessor<>(this);
    }

    @Override
    public final ServiceResult getStatus(boolean includeDetails) throws TException {
        return null;
    }

    @Override
    public final void start() {
        return;
    }

    @Override
    public final void stop() {
        return;
    }

    /**
     * Returns this instance as the service object.
     */
    @Override
    public final Object getDeviceServices() {
        return this;
    }

    @Override
    public final Device getDevice() throws TException {
        return DiscoveryUtils.localDevice();
    }

    @Override
    public final DeviceServices getHandle() throws TException {
        return new DeviceServices(DiscoveryUtils.localDevice(), AppHost.getInstance().getRegistrar().getLocalServices());
    }

    @Override
    public final void addServices(Device device, List<ServiceDescription> services, String explorerId) throws TException {
        // A null argument is rejected with a TException, so the remote caller sees an error. An
        // empty list is allowed: it is only logged and then adds nothing.
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }
        if (services.isEmpty()) {
            Log.debug("DeviceManagerService", "Number of services advertised device :" +
                    DiscoveryUtils.describeDevice(device) + " is 0", null);
        }

        Explorer explorer = registry.getExplorer(explorerId);

        // An unknown explorer id is only logged and the call returns normally, so the caller gets
        // no error and none of the services are recorded.
        if (explorer == null) {
            Log.error("DeviceManagerService", "Explorer with Id :" + explorerId +
                    ", could not be found", null);
            return;
        }

        // Each service is passed to the registry on its own, in list order, with the same explorer
        // and device.
        for (ServiceDescription service : services) {
            registry.addService(explorer, service, device);
        }
    }

    @Override
    public final void updateServices(Device device, List<ServiceDescription> services, String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        }
        if (services.isEmpty()) {
            Log.debug("DeviceManagerService", "Number of services advertised device :" +
                    DiscoveryUtils.describeDevice(device) + " is empty", null);
        }

        Explorer explorer = registry.getExplorer(explorerId);

        if (explorer == null) {
            Log.error("DeviceManagerService", "Explorer with Id :" + explorerId + ", could not be found", null);
            return;
        }

        // prepareUpdate runs once before any add, even when the list is empty, so whatever it does
        // to this device's entries for this explorer happens before the new list is applied.
        registry.prepareUpdate(explorer, device);

        for (ServiceDescription service : services) {
            registry.addService(explorer, service, device);
        }
    }

    @Override
    public final DeviceCallback getDataExporter(String serviceId) {
        final Device device = DiscoveryUtils.localDevice();

        final RegistrarStore registrar = RegistrarStore.getInstance();
        // The dataExporters map is read twice, once for the log line and once for the result.
        Log.info("RegistrarStore", "getDataExporterFor :" + serviceId + ": exporter :"
                + registrar.dataExporters.get(serviceId), null);
        final ServiceDescription exporter = (ServiceDescription) registrar.dataExporters.get(serviceId);
        // If no exporter is registered for serviceId, the lookup gives null and the returned
        // DeviceCallback carries a null service description.
        return new DeviceCallback(device, exporter);
    }

    @Override
    public final DeviceServices addServicesAsync(final DeviceServices deviceServices, final String explorerId) throws TException {
        // Only the device and the services list are checked here. A null explorerId makes
        // updateServices throw inside the background task, where the TException is caught and only
        // logged.
        if (deviceServices == null || deviceServices.device == null
                || deviceServices.services == null) {
            throw new TException("Illegal Arguments. Device/Services cannot be null :"
                    + deviceServices);
        }

        // Registration runs on the named pool, so its failures never reach the remote caller.
        ThreadPools.execute("DeviceManagerService_SvcExchng",
                new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            updateServices(deviceServices.device, deviceServices.services, explorerId);
                        } catch (TException e) {
                            Log.error("DeviceManagerService",
                                    "Exception when adding services from device :"
                                            + DiscoveryUtils.describeDevice(deviceServices.device),
                                    e);
                        }
                    }
                });
        // The reply is built at once, before the background task has registered the remote
        // services.
        return new DeviceServices(DiscoveryUtils.localDevice(), AppHost.getInstance().getRegistrar().getLocalServices());
    }

    @Override
    public final ServiceDescription getLocalService() {
        return DiscoveryUtils.localService();
    }

    @Override
    public final void setCallbackState(DeviceCallback callback, boolean enabled) throws TException {
        return;
    }

    @Override
    public final void removeCallback(DeviceCallback callback) throws TException {
        return;
    }

    @Override
    public final ServiceDescription getService(String serviceId) throws TException {
        // A null or empty id returns null without scanning.
        if (StringUtil.isEmpty(serviceId)) {
            return null;
        }

        for (ServiceDescription service : AppHost.getInstance().getRegistrar().getLocalServices()) {
            // An exact match on serviceId decides, and the first local service that matches is
            // returned.
            if (serviceId.equals(service.serviceId)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public final DeviceServices getServiceInfo(String serviceId) throws TException {
        final ArrayList<ServiceDescription> list = new ArrayList<ServiceDescription>();
        final ServiceDescription service = getService(serviceId);

        // An unknown id gives a DeviceServices with an empty list rather than null.
        if (service != null) {
            list.add(service);
        }

        return new DeviceServices(DiscoveryUtils.localDevice(), list);
    }
}
