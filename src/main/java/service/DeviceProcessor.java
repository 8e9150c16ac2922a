/*
 * Binds a DeviceService implementation to the reflective ServiceAdapter, so incoming calls are
 * dispatched to it by method name.
 */
package service;

import rpc.ServiceAdapter;

/** Serves a device service over Thrift. */
public final class DeviceProcessor<I extends DeviceService> extends ServiceAdapter {
    public DeviceProcessor(I iface) {
        super(iface);
    }
}
