// Stand-in for the Connect SDK's ConnectableDevice (the SDK is not served; a TV is a device): a plain TV
// with no network that keeps its state (connection, media, play state, volume) and answers every
// command through the given listeners on the main looper.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConnectableDevice implements MediaPlayer, MediaControl, VolumeControl {
    private final String friendlyName;
    private final List<String> serviceNames;
    private final List<DeviceService> services = new ArrayList<>();
    private final Set<ConnectableDeviceListener> listeners = new LinkedHashSet<>();
    private final Set<PlayStateListener> playStateListeners = new LinkedHashSet<>();
    private DeviceService.PairingType pairingType;
    private boolean connected;
    private String mediaUrl;
    private String mimeType;
    private boolean image;
    private boolean loop;
    private PlayStateStatus playState = PlayStateStatus.Idle;
    private float volume = 0.5f;

    public ConnectableDevice(String friendlyName, List<String> serviceNames) {
        this.friendlyName = friendlyName;
        this.serviceNames = serviceNames;
        for (String name : serviceNames) {
            services.add(new DeviceService(name));
        }
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This connects at once and never asks to pair or fails, so onPairingRequired and
     * onConnectionFailed are never called here; the Connect SDK connects each service over the
     * network and may report either.
     */
    public void connect() {
        connected = true;
        for (ConnectableDeviceListener listener : listeners) {
            post(() -> listener.onDeviceReady(this));
        }
    }

    public void disconnect() {
        connected = false;
        for (ConnectableDeviceListener listener : listeners) {
            post(() -> listener.onDeviceDisconnected(this));
        }
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * This is only stored here; the Connect SDK hands the pairing type on to each of the device's
     * services.
     */
    public void setPairingType(DeviceService.PairingType pairingType) {
        this.pairingType = pairingType;
    }

    /** The service names joined by commas, "" when there are none. */
    public String getConnectedServiceNames() {
        return String.join(",", serviceNames);
    }

    public Collection<DeviceService> getServices() {
        return services;
    }

    /** The TV itself is its MediaPlayer, MediaControl and VolumeControl. */
    public <T> T getCapability(Class<T> capability) {
        return capability.isInstance(this) ? capability.cast(this) : null;
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        launch(mediaInfo, true, false, PlayStateStatus.Idle, listener);
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        launch(mediaInfo, false, shouldLoop, PlayStateStatus.Playing, listener);
    }

    private void launch(MediaInfo mediaInfo, boolean isImage, boolean shouldLoop, PlayStateStatus state, LaunchListener listener) {
        if (refused(listener)) {
            return;
        }
        mediaUrl = mediaInfo.getUrl();
        mimeType = mediaInfo.getMimeType();
        image = isImage;
        loop = shouldLoop;
        setPlayState(state);
        answer(listener, new MediaLaunchObject(this));
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        control(PlayStateStatus.Playing, listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        control(PlayStateStatus.Paused, listener);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        control(PlayStateStatus.Finished, listener);
    }

    private void control(PlayStateStatus state, ResponseListener<Object> listener) {
        if (!refused(listener)) {
            setPlayState(state);
            answer(listener, null);
        }
    }

    /** A subscriber is told the current state at once, then every change until it unsubscribes. */
    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        if (!refused(listener)) {
            playStateListeners.add(listener);
            answer(listener, playState);
        }
        return () -> playStateListeners.remove(listener);
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        if (!refused(listener)) {
            this.volume = Math.max(0f, Math.min(1f, volume));
            answer(listener, null);
        }
    }

    private void setPlayState(PlayStateStatus state) {
        if (playState != state) {
            playState = state;
            for (PlayStateListener listener : playStateListeners) {
                answer(listener, state);
            }
        }
    }

    /** True when the TV is not connected; the listener, if any, then gets an error. */
    private boolean refused(ResponseListener<?> listener) {
        if (!connected && listener != null) {
            post(() -> listener.onError(new ServiceCommandError(friendlyName + " is not connected")));
        }
        return !connected;
    }

    private <T> void answer(ResponseListener<T> listener, T value) {
        if (listener != null) {
            post(() -> listener.onSuccess(value));
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isLoop() {
        return loop;
    }

    public PlayStateStatus getPlayState() {
        return playState;
    }

    public float getVolume() {
        return volume;
    }
}
