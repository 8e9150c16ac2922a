/*
 * Contract for a discovery transport: it is attached to a callback owner and a device manager,
 * driven through lifecycle calls and status events, and identified by a network name and a
 * transport id.
 */
package app.discovery;

import ixretro.DeviceManager;

import common.TransportException;

import util.StatusEvent;

public interface DiscoveryTransport {
    void attach(CallbackOwner callbackOwner, DeviceManager deviceManager) throws TransportException;

    void deactivate();

    void initialize();

    void onStatusChange(StatusEvent statusEvent);

    void pause();

    void prepare();

    void reset();

    void resume();

    String getNetworkName();

    String getTransportId();

    void stop();

    void activate();
}
