/*
 * Wires four entries. Three open ListActivity with a title and a type_int of 1, 2 or 3, and the
 * fourth opens DeviceListActivity. onCreate starts Connect SDK discovery, shows the brand dialog
 * on a fresh start, and waits for the config update to show any expiry notice. It also asks
 * AdManager to call showOpenAd once ads are ready; that loads the open ad and shows it with the
 * same mask callback.
 */
package com.garrovex.cast;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.connectsdk.discovery.DiscoveryManager;
import com.garrovex.cast.ads.adapter.topon.TopOnOpenAd;

import app.ads.AdManager;
import app.ui.dialog.TvBrandDialogFragment;
import config.ConfigStore;
import config.UrlDialogListener;
import overlay.MaskAdCallback;

/**
 * The launcher: entries for videos, images, audio and TVs. It starts TV discovery, opens the setup
 * dialogs on first start, shows the open ad once ads are ready, and the expiry notice.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_videos).setOnClickListener(v -> openList(R.string.videos, 1));
        findViewById(R.id.main_images).setOnClickListener(v -> openList(R.string.images, 2));
        findViewById(R.id.main_audio).setOnClickListener(v -> openList(R.string.audio, 3));
        findViewById(R.id.main_devices).setOnClickListener(v -> startActivity(new Intent(this, DeviceListActivity.class)));
        DiscoveryManager.getInstance().start();
        // savedInstanceState is non-null after recreation, such as a rotation, when the fragment
        // manager restores a dialog already shown; showing it again would stack a second copy.
        if (savedInstanceState == null) {
            new TvBrandDialogFragment().show(getSupportFragmentManager(), "p1Dlg");
        }
        ConfigStore.configUpdated.observe(this, updated -> {
            // Only a true update with an expiry notice set shows the dialog; a false value or a
            // null notice does nothing.
            if (updated && AppState.expiry != null) {
                showExpiry(AppState.expiry);
            }
        });
        AdManager.whenReady(this, this::showOpenAd);
    }

    public void openList(int title, int type) {
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("title", getString(title));
        intent.putExtra("type_int", type);
        startActivity(intent);
    }

    /**
     * The button opens the store page of the named package, or of this app; a forced notice
     * closes the app after and cannot be dismissed otherwise.
     */
    public void showExpiry(AppState.ExpiryInfo expiry) {
        // Without a named package, the button leads to this app's own store page.
        String pkg = expiry.packageName != null ? expiry.packageName : getPackageName();
        new AlertDialog.Builder(this)
                .setMessage(expiry.message)
                .setCancelable(!expiry.force)
                .setPositiveButton(R.string.update, new UrlDialogListener(this, "https://play.google.com/store/apps/details?id=" + pkg, expiry.force))
                .show();
    }

    public void showOpenAd() {
        TopOnOpenAd ad = TopOnOpenAd.getInstance();
        // Taken before loading, so show receives the time the whole attempt began.
        long start = System.currentTimeMillis();
        MaskAdCallback mask = new MaskAdCallback(findViewById(R.id.adMask), (TextView) findViewById(R.id.maskMessage));
        ad.load("open", mask, loaded -> {
            // A late load result on a closing activity is dropped instead of being shown over it.
            if (loaded && !isFinishing()) {
                ad.show(start, "open", this, mask, shown -> { });
            }
        });
    }
}
