/*
 * Pairs a device with the services it offers; the constructor stores both references as given,
 * without copying.
 */
package model;

import java.util.List;

/** A device with the services it offers. */
public final class DeviceServices {
    public Device device;
    public List<ServiceDescription> services;

    public DeviceServices() {
    }

    public DeviceServices(Device device, List<ServiceDescription> services) {
        this.device = device;
        this.services = services;
    }
}
