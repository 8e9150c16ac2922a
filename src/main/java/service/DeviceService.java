/*
 * Lists the calls of the device manager service, each able to throw TException. DeviceProcessor
 * serves an implementation over Thrift by matching each incoming call to one of these methods by
 * its name and argument types.
 */
package service;

import java.util.List;

import model.Device;
import model.DeviceServices;
import model.ServiceDescription;

import org.apache.thrift.TException;

/** The calls of the device manager service. */
public interface DeviceService {
    Device getDevice() throws TException;

    DeviceServices getHandle() throws TException;

    void addServices(Device device, List<ServiceDescription> services, String explorerId) throws TException;

    void updateServices(Device device, List<ServiceDescription> services, String explorerId) throws TException;

    DeviceCallback getDataExporter(String serviceId) throws TException;

    DeviceServices addServicesAsync(DeviceServices deviceServices, String explorerId) throws TException;

    ServiceDescription getLocalService() throws TException;

    void setCallbackState(DeviceCallback callback, boolean enabled) throws TException;

    void removeCallback(DeviceCallback callback) throws TException;

    ServiceDescription getService(String serviceId) throws TException;

    DeviceServices getServiceInfo(String serviceId) throws TException;
}
