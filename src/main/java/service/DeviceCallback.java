/*
 * Names a callback service together with the device that hosts it. Equality and hashing combine
 * both parts through their field-by-field Struct equality, so equal values built separately match
 * as keys in sets and maps.
 */
package service;

import java.util.Objects;

import model.Device;
import model.ServiceDescription;

/** A callback service and the device that hosts it. Equal when both are. */
public class DeviceCallback {
    public Device device;
    public ServiceDescription callback;

    public DeviceCallback(Device device, ServiceDescription callback) {
        this.device = device;
        this.callback = callback;
    }

    public DeviceCallback(DeviceCallback other) {
        // A shallow copy: the new instance shares the same device and description objects.
        this(other.device, other.callback);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceCallback && Objects.equals(device, ((DeviceCallback) o).device)
                && Objects.equals(callback, ((DeviceCallback) o).callback);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, callback);
    }
}
