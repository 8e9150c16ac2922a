/*
 * Remote-control screen that casts one local file to the device held in the static connectedDevice
 * field. On creation it builds a URL to this device's address and sends it to the receiver. With
 * no connected device it opens DeviceListActivity through mediaLauncher and casts again when that
 * screen returns result code 111. Buttons send stop, volume steps and play/pause toggles to the
 * same device, and a play-state subscription keeps playState current for the toggle.
 */
package com.garrovex.cast;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.ads.AdManager;
import app.ads.NativeAdManager;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.garrovex.cast.ads.adapter.topon.TopOnNativeAd;
import com.warkiz.widget.IndicatorSeekBar;

import androidx.appcompat.app.AppCompatActivity;

import overlay.MaskAdCallback;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import listener.SeekChangeAdapter;

public class ControlActivity extends AppCompatActivity {

    public static ConnectableDevice connectedDevice;
    public ActivityResultLauncher<Intent> mediaLauncher;
    /**
     * Local volume estimate in the range 0 to 1. It starts at 0.1, is never read back from the
     * device, and the buttons below step it by 0.01.
     */
    public Float volume = 0.1f;
    public IndicatorSeekBar volumeBar;
    public MediaPlayer mediaPlayer;
    /**
     * Last reported play state as text; the initial "1" matches neither "Paused" nor "Playing", so
     * the play button does nothing until the subscription reports.
     */
    public String playState = "1";
    /** The play-state subscription of the last cast, ended by the next cast and at destroy. */
    public ServiceSubscription<MediaControl.PlayStateListener> playStateSubscription;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contro);
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // Result 111 is what DeviceListActivity sets after a device becomes ready when opened with
        // from=play; any other result, including backing out, closes this screen. The isDestroyed
        // check stops a late callback from casting after destruction.
        ActivityResultCallback<ActivityResult> callback = result -> {
            if (result.getResultCode() == 111) {
                if (!isDestroyed()) {
                    castMedia();
                }
            } else {
                finish();
            }
        };
        mediaLauncher = registerForActivityResult(contract, callback);
        if (connectedDevice != null && connectedDevice.isConnected()) {
            TextView title = (TextView) findViewById(R.id.contro_title);
            title.setText(connectedDevice.getFriendlyName());
        }
        volumeBar = (IndicatorSeekBar) findViewById(R.id.slider_1);
        volumeBar.setOnSeekChangeListener(new SeekChangeAdapter(){});
        // First cast attempt; if no device is connected, this opens the device list instead.
        castMedia();
        findViewById(R.id.list_goback).setOnClickListener(v -> finish());
        findViewById(R.id.list_de).setOnClickListener(new DeleteClickListener());
        findViewById(R.id.stop).setOnClickListener(v -> {
            if (connectedDevice != null) {
                // Only a successful stop closes the screen; an error leaves it open with no
                // message.
                connectedDevice.getCapability(MediaControl.class).stop(new ResponseListener<Object>(){
                    public void onError(ServiceCommandError error){

                    }
                    public void onSuccess(Object object){finish();}
                });
            }
        });
        findViewById(R.id.owi1).setOnClickListener(v -> {
            // Clamped to 1.0, so 0.995 + 0.01 = 1.005 is sent as 1.0; the stored value changes
            // even when the device is not connected and the toast is shown.
            volume = volume + 0.01f;
            if (volume > 1) {
                volume = 1.0f;
            }
            if (connectedDevice != null && connectedDevice.isConnected()) {
                connectedDevice.getCapability(VolumeControl.class).setVolume(volume, null);
                volumeBar.setProgress(volume);
            } else {
                Toast.makeText(ControlActivity.this, "Device is not connect, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.psdds).setOnClickListener(v -> {
            // Clamped at 0.0 the same way, so 0.005 - 0.01 becomes 0.0.
            volume = volume - 0.01f;
            if (volume < 0) {
                volume = 0.0f;
            }
            if (connectedDevice != null && connectedDevice.isConnected()) {
                connectedDevice.getCapability(VolumeControl.class).setVolume(volume, null);
                volumeBar.setProgress(volume);
            } else {
                Toast.makeText(ControlActivity.this, "Device is not connect, please try again", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.play).setOnClickListener(v -> {
            // Toggles by the last reported state: Paused sends play, Playing sends pause, and any
            // other state is ignored.
            if ("Paused".equals(playState)) {
                if (connectedDevice != null) {
                    connectedDevice.getCapability(MediaControl.class).play(new PlayResponseListener());
                }
            } else if ("Playing".equals(playState)) {
                if (connectedDevice != null) {
                    connectedDevice.getCapability(MediaControl.class).pause(new PauseResponseListener());
                }
            }
        });

        // The "ctrl" native ad is built inside the callback given to AdManager.whenReady, with its
        // mask and label views passed to MaskAdCallback.
        AdManager.whenReady(ControlActivity.this, () -> {
            TopOnNativeAd ad = new TopOnNativeAd(ControlActivity.this, "ctrl", ControlActivity.this,  ControlActivity.this.<FrameLayout>findViewById(R.id.adContainer), NativeAdManager.getInstance(), new MaskAdCallback(findViewById(R.id.natAdMask),(TextView) findViewById(R.id.adText)));
            ad.hideContentArea = true;
            ad.load();
        });
    }

    /**
     * Builds the media URL from the intent extras, then either shows an image or starts looping
     * playback on the connected device and renews the play-state subscription; without a usable
     * device it opens the device picker instead.
     */
    public final void castMedia() {
        // First non-loopback IPv4 address of this device, empty if none is found
        String hostAddress = "";
        try {
            search:
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        hostAddress = address.getHostAddress().toUpperCase();
                        break search;
                    }
                }
            }
        } catch (Exception e) {
            hostAddress = "";
        }
        String mMediaURL;
        mMediaURL = "http://" + hostAddress + ":" + 8192 + getIntent().getStringExtra("path");
        String mMimeType = getIntent().getStringExtra("type");
        MediaInfo mediaInfo = new MediaInfo.Builder(mMediaURL, mMimeType).build();

        if (connectedDevice != null) {
            mediaPlayer = connectedDevice.getCapability(MediaPlayer.class);
        }
        if (connectedDevice != null) {
            mediaPlayer = connectedDevice.getCapability(MediaPlayer.class);
        }

        if (mediaPlayer != null && connectedDevice != null && connectedDevice.isConnected()) {
            // Only the exact type "image/png" is sent as a still image; every other type, other
            // image types included, goes to playMedia with looping on.
            if ("image/png".equals(mMimeType)) {
                mediaPlayer.displayImage(mediaInfo, new ImageLaunchListener());
            } else {
                mediaPlayer.playMedia(mediaInfo, true, new MediaLaunchListener());
            }
            if (playStateSubscription != null) {
                playStateSubscription.unsubscribe();
            }
            // playStateListener is a field initializer, so it already exists when onCreate first
            // calls this method.
            playStateSubscription = connectedDevice.getCapability(MediaControl.class).subscribePlayState(playStateListener);
        } else {
            Intent intent = new Intent(ControlActivity.this, DeviceListActivity.class);
            intent.putExtra("from", "play");
            if (mediaLauncher != null) {
                mediaLauncher.launch(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playStateSubscription != null) {
            playStateSubscription.unsubscribe();
        }
    }

    /**
     * Stores the status as a string for the play button; an error leaves the previous state in
     * place.
     */
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener(){
        @Override
        public void onSuccess(MediaControl.PlayStateStatus playStateStatus) {
            playState = playStateStatus.toString();
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };
}
