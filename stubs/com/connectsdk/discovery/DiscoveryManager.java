// Stand-in for the Connect SDK's DiscoveryManager (the SDK is not served; TVs are devices): no network.
// start() reports the TVs that the system property cast.tvs names, e.g.
// "Living Room=DLNA,Chromecast;Kitchen=DIAL;Apple TV=AirPlay;Bare=" (a device name, then its
// service names; a device without names has no services). Reports arrive on the main looper.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryManager {
    public static final String TVS_PROPERTY = "cast.tvs";

    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    private final List<ConnectableDevice> devices = new ArrayList<>();
    private boolean started;

    /** Starts afresh: a new manager with no listeners and no devices. */
    public static void init(Context context) {
        instance = new DiscoveryManager();
    }

    /**
     * This gives null before init is called, whereas the Connect SDK throws an Error that asks for
     * init first.
     */
    public static DiscoveryManager getInstance() {
        return instance;
    }

    /** A listener also hears of every device already found. */
    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
        for (ConnectableDevice device : devices) {
            post(() -> listener.onDeviceAdded(this, device));
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /** Reads the property once, then reports each device to the listeners. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String entry : System.getProperty(TVS_PROPERTY, "").split(";")) {
            String[] parts = entry.split("=", 2);
            if (parts[0].trim().isEmpty()) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (String name : parts.length > 1 ? parts[1].split(",") : new String[0]) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
            ConnectableDevice device = new ConnectableDevice(parts[0].trim(), names);
            devices.add(device);
            for (DiscoveryManagerListener listener : listeners) {
                post(() -> listener.onDeviceAdded(this, device));
            }
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
