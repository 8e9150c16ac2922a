package app.discovery;

import service.DeviceServices;
import service.DeviceService;
import service.Device;
import service.DeviceCallback;
import service.ServiceInfo;
import service.DeviceProcessor;
import service.ServiceResult;
import platform.AppHost;
import platform.ServiceBase;
import text.StringUtils;
import util.DiscoveryUtils;
import util.Log;
import util.ThreadPools;
import aa.h;
import aa.g_2;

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
    public final h getProcessor() {
        return new DeviceProcessor<>(this);
    }

    @Override
    public final ServiceResult getStatus(boolean includeDetails) throws g_2 {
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

    @Override
    public final Object getDeviceServices() {
        return this;
    }

    @Override
    public final Device getDevice() throws g_2 {
        return DiscoveryUtils.localDevice();
    }

    @Override
    public final DeviceServices getHandle() throws g_2 {
        return new DeviceServices(DiscoveryUtils.localDevice(), AppHost.getInstance().getRegistrar().getLocalServices());
    }

    @Override
    public final void addServices(Device device, List<ServiceInfo> services, String explorerId) throws g_2 {
        // Null arguments throw. An empty list is only logged, and the call then adds nothing.
        if (services == null || explorerId == null || device == null) {
            throw new g_2("None of the arguments can be null");
        }
        if (services.isEmpty()) {
            Log.debug("DeviceManagerService", "Number of services advertised device :" +
                    DiscoveryUtils.describeDevice(device) + " is 0", null);
        }

        Explorer explorer = registry.getExplorer(explorerId);

        // An unknown explorer is logged and the call returns normally; the services are dropped.
        if (explorer == null) {
            Log.error("DeviceManagerService", "Explorer with Id :" + explorerId +
                    ", could not be found", null);
            return;
        }

        for (ServiceInfo service : services) {
            registry.addService(explorer, service, device);
        }
    }

    @Override
    public final void updateServices(Device device, List<ServiceInfo> services, String explorerId) throws g_2 {
        if (services == null || explorerId == null || device == null) {
            throw new g_2("None of the arguments can be null");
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

        // Runs for every update with a known explorer, including an empty service list, and always
        // before the per-service updates.
        registry.prepareUpdate(explorer, device);

        for (ServiceInfo service : services) {
            registry.updateService(explorer, service, device);
        }
    }

    @Override
    public final DeviceCallback getDataExporter(String serviceId) {
        final Device device = DiscoveryUtils.localDevice();

        final RegistrarStore registrar = RegistrarStore.getInstance();
        Log.info("RegistrarStore", "getDataExporterFor :" + serviceId + ": exporter :"
                + registrar.dataExporters.get(serviceId), null);
        // There is no check that serviceId is registered; whatever the lookup returns is wrapped
        // as-is.
        final ServiceInfo exporter = (ServiceInfo) registrar.dataExporters.get(serviceId);
        return new DeviceCallback(device, exporter);
    }

    @Override
    public final DeviceServices addServicesAsync(final DeviceServices deviceServices, final String explorerId) throws g_2 {
        // Validated up front because the update runs later on a pool thread, where errors are only
        // logged.
        if (deviceServices == null || deviceServices.device == null
                || deviceServices.services == null) {
            throw new g_2("Illegal Arguments. Device/Services cannot be null :"
                    + deviceServices);
        }

        // The caller never sees failures from updateServices, including a null explorerId, which
        // is rejected only inside the task.
        ThreadPools.execute("DeviceManagerService_SvcExchng",
                new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            updateServices(deviceServices.device, deviceServices.services, explorerId);
                        } catch (g_2 e) {
                            Log.error("DeviceManagerService",
                                    "Exception when adding services from device :"
                                            + DiscoveryUtils.describeDevice(deviceServices.device),
                                    e);
                        }
                    }
                });
        return new DeviceServices(DiscoveryUtils.localDevice(), AppHost.getInstance().getRegistrar().getLocalServices());
    }

    @Override
    public final ServiceInfo getLocalService() {
        return DiscoveryUtils.localService();
    }

    @Override
    public final void setCallbackState(DeviceCallback callback, boolean enabled) throws g_2 {
        return;
    }

    @Override
    public final void removeCallback(DeviceCallback callback) throws g_2 {
        return;
    }

    @Override
    public final ServiceInfo getService(String serviceId) throws g_2 {
        // A null or empty id returns null without scanning local services.
        if (StringUtils.isEmpty(serviceId)) {
            return null;
        }

        for (ServiceInfo service : AppHost.getInstance().getRegistrar().getLocalServices()) {
            // The first local service with a matching id wins.
            if (serviceId.equals(service.serviceId)) {
                return service;
            }
        }
        return null;
    }

    @Override
    public final DeviceServices getServiceInfo(String serviceId) throws g_2 {
        final ArrayList<ServiceInfo> list = new ArrayList<ServiceInfo>();
        final ServiceInfo service = getService(serviceId);

        // An unknown id yields an empty list, not null.
        if (service != null) {
            list.add(service);
        }

        return new DeviceServices(DiscoveryUtils.localDevice(), list);
    }
}
