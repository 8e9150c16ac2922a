/*
 * A DiscoveryTransport with a fixed id and name. attach stores the callback owner and the device
 * manager, and stop hands both to TransportHelper.detach. A status event that reports no
 * connection triggers stop. Lifecycle methods not overridden here are inherited from
 * TransportBase.
 */
package app.discovery;

import ixretro.DeviceManager;

import common.TransportException;

import helpers.TransportHelper;

import java.util.HashMap;

import util.StatusEvent;

public final class NetworkTransport extends TransportBase {
    public static final HashMap CHANNEL_MAP = new HashMap();
    public final String transportId;
    public final String transportName;
    public CallbackOwner callbackOwner;
    public DeviceManager listener;

    static {
        CHANNEL_MAP.put("inet", "icinet");
        CHANNEL_MAP.put("cloud", "ictcomm");
    }

    public NetworkTransport(String id, String name) {
        this.transportId = id;
        this.transportName = name;
    }

    @Override
    public final void onStatusChange(StatusEvent statusEvent) {
        if (!statusEvent.connected) {
            stop();
        }
    }

    @Override
    public final void attach(CallbackOwner owner, DeviceManager deviceManager) throws TransportException {
        this.callbackOwner = owner;
        this.listener = deviceManager;
    }

    @Override
    public final String getNetworkName() {
        return this.transportName;
    }

    @Override
    public final String getTransportId() {
        return this.transportId;
    }

    @Override
    public final void stop() {
        // This passes the references that attach stored; before attach, both are still null.
        TransportHelper.detach(this, this.callbackOwner, this.listener);
    }
}
