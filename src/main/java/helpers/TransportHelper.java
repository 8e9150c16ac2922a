/*
 * Detaches a stopped transport in two independent steps: first the callback owner is told that the
 * transport stopped, then the device manager deletes the transport's channel.
 */
package helpers;

import app.discovery.CallbackOwner;
import app.discovery.DiscoveryTransport;

import ixretro.DeviceManager;

import org.apache.thrift.TException;

import util.Log;

/** Takes a stopped transport off the owner and the device manager it was attached to. */
public final class TransportHelper {
    private TransportHelper() {
    }

    /** The owner drops the transport's routes and the manager its channel; a null one is skipped. */
    public static void detach(DiscoveryTransport transport, CallbackOwner owner, DeviceManager manager) {
        if (owner != null) {
            owner.transportStopped(transport);
        }
        if (manager != null) {
            try {
                manager.deleteChannel(transport.getTransportId());
            } catch (TException e) {
                Log.error("TransportHelper", "Cannot delete channel " + transport.getTransportId(), e);
            }
        }
    }
}
