/*
 * Device picker that lists devices reported by Connect SDK discovery and connects the one the user
 * taps. Each discovered device must pass a filter before it joins the adapter's list, and the add,
 * update and remove callbacks keep the RecyclerView in step. When the connected device becomes
 * ready and the screen was opened with from=play, it returns result 111 and closes. A five-second
 * timer and a refresh button switch between the loading, empty and list views.
 */
package com.garrovex.cast;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.ads.NativeAdManager;

import adapters.DeviceAdapter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.garrovex.cast.ads.adapter.topon.TopOnNativeAd;

import androidx.appcompat.app.AppCompatActivity;

import overlay.MaskAdCallback;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends AppCompatActivity implements DiscoveryManagerListener {

    public ArrayList devices = new ArrayList();
    public static final int NO_REQUEST = 0;
    public DeviceAdapter deviceAdapter;
    public String source;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        findViewById(R.id.list_goback).setOnClickListener(v -> finish());
        source = getIntent().getStringExtra("from");
        deviceAdapter = new DeviceAdapter(this, devices);
        // One device is connected at a time: the previous static device is disconnected before the
        // field is replaced, and deviceListener then reports the new device's readiness.
        deviceAdapter.onDeviceClickListener = (adapter, position) -> {
            ConnectableDevice device = (ConnectableDevice) adapter.devices.get(position);
            ConnectableDevice connectedDevice = ControlActivity.connectedDevice;
            if (connectedDevice != null) {
                ControlActivity.connectedDevice.disconnect();
            }
            ControlActivity.connectedDevice = device;
            device.addListener(deviceListener);
            device.setPairingType(null);
            device.connect();
        };

        RecyclerView rv_device = findViewById(R.id.list_recycle);
        rv_device.setLayoutManager(new GridLayoutManager(this, 1));
        rv_device.setAdapter(deviceAdapter);
        // Discovery callbacks below only arrive after this registration, until onDestroy.
        DiscoveryManager.getInstance().addListener(this);

        // After 5 s (ticks every second do nothing), the loader is hidden and either the empty
        // message or the list is shown, based on the current count.
        new CountDownTimer(1000 * 5, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                findViewById(R.id.dv_load).setVisibility(View.GONE);
                if (deviceAdapter.devices.isEmpty()) {
                    findViewById(R.id.list_nodevice).setVisibility(View.VISIBLE);
                    findViewById(R.id.list_recycle).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.list_nodevice).setVisibility(View.GONE);
                    findViewById(R.id.list_recycle).setVisibility(View.VISIBLE);

                }
            }
        }.start();
        findViewById(R.id.list_goback).setOnClickListener(v -> finish());
        // Refresh does not restart discovery; it only shows the loader again and checks the list
        // after 3000 ms, while discovery callbacks may still add devices.
        findViewById(R.id.list_refresh).setOnClickListener(v -> {
            findViewById(R.id.dv_load).setVisibility(View.VISIBLE);
            findViewById(R.id.list_nodevice).setVisibility(View.GONE);
            findViewById(R.id.list_recycle).setVisibility(View.GONE);
            new Handler().postDelayed(() -> {
                findViewById(R.id.dv_load).setVisibility(View.GONE);
                if (deviceAdapter.devices.isEmpty()) {
                    findViewById(R.id.list_nodevice).setVisibility(View.VISIBLE);
                    findViewById(R.id.list_recycle).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.list_nodevice).setVisibility(View.GONE);
                    findViewById(R.id.list_recycle).setVisibility(View.VISIBLE);
                }
            }, 3000);
        });
        AdManager.whenReady(this, () -> {
            TopOnNativeAd ad = new TopOnNativeAd(this, "dev", this,  this.<FrameLayout>findViewById(R.id.adContainer), NativeAdManager.getInstance(), new MaskAdCallback(findViewById(R.id.natAdMask),(TextView) findViewById(R.id.adText)));
            ad.hideContentArea = true;
            ad.load();
        });
    }

    /** Leaving the screen ends discovery reports and the device callbacks to it. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DiscoveryManager.getInstance().removeListener(this);
        for (Object device : devices) {
            ((ConnectableDevice) device).removeListener(deviceListener);
        }
    }

    public ConnectableDeviceListener deviceListener = new ConnectableDeviceListener(){
        @Override
        public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService deviceService, DeviceService.PairingType pairingType){}
        @Override
        public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> addedCaps, List<String> removedCaps){}
        @Override
        public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError error){}
        @Override
        public void onDeviceDisconnected(ConnectableDevice connectableDevice){
            // Redraws the row of the device that disconnected.
            deviceAdapter.notifyItemChanged(deviceAdapter.devices.indexOf(connectableDevice));
        }
        @Override
        public void onDeviceReady(final ConnectableDevice device){
            // Set again so the static field holds the device that actually became ready.
            ControlActivity.connectedDevice = device;
            // Matches ControlActivity's launcher check for 111, which makes it cast again.
            if (!TextUtils.isEmpty(source) && "play".equals(source)) {
                setResult(111);
                finish();
            }
            deviceAdapter.notifyItemChanged(deviceAdapter.devices.indexOf(device));
        }
    };

    @Override
    public void onDeviceAdded(final DiscoveryManager manager, ConnectableDevice device) {
        if (device == null) {
            return;
        }
        // A device is skipped when its connected service names are null or contain AIRPLAY in any
        // case: for example "DIAL, AirPlay" uppercases to a match. It is also skipped when it has
        // no services.
        if (device.getConnectedServiceNames() == null
                || device.getConnectedServiceNames().toUpperCase().contains("AIRPLAY")) {
            return;
        }
        if (device.getServices() == null
                || device.getServices().isEmpty()) {
            return;
        }
        // Any accepted device hides the loader and the empty message at once, before the timer
        // ends.
        findViewById(R.id.dv_load).setVisibility(View.GONE);
        findViewById(R.id.list_nodevice).setVisibility(View.GONE);
        findViewById(R.id.list_recycle).setVisibility(View.VISIBLE);
        if (deviceAdapter != null) {
            deviceAdapter.devices.add(device);
            deviceAdapter.notifyItemInserted(deviceAdapter.devices.size());
            // The first device also triggers a full refresh, covering the change from an empty
            // list.
            if (deviceAdapter.devices.size() == 1) {
                deviceAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        if (device != null) {
            deviceAdapter.notifyItemChanged(deviceAdapter.devices.indexOf(device));
        }
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        if (device != null) {
            // Removal is guarded by indexOf, so devices never added here are ignored.
            int indexOf = deviceAdapter.devices.indexOf(device);
            if (indexOf != -1 && indexOf < deviceAdapter.devices.size()) {
                deviceAdapter.devices.remove(indexOf);
                deviceAdapter.notifyItemRemoved(indexOf);
                if (deviceAdapter.devices.size() == 0) {
                    deviceAdapter.notifyDataSetChanged();
                }
                // Rows after the removed one shift up: with 4 devices and index 1 removed, 3
                // remain and rows 1 to 2 are refreshed (count 3 - 1 = 2).
                deviceAdapter.notifyItemRangeChanged(indexOf, deviceAdapter.devices.size() - indexOf);
            }
        }
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
    }
}
