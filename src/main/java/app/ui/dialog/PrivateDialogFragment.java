/*
 * Third and last dialog of the ad chain. Besides the next button, it shows the Wi-Fi state, a
 * share action and a switch for private mode. The switch follows FlagHolder.flag through an
 * observer. Turning it on goes through PasswordDialogFragment, whose result PasswordCallback
 * applies to the flag or undoes on the switch; turning it off clears the flag with no password.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.garrovex.cast.App;
import com.garrovex.cast.R;

import androidx.core.content.ContextCompat;
import config.ConfigStore;
import config.FlagHolder;
import util.Analytics;
import androidx.core.widget.ImageViewCompat;

public class PrivateDialogFragment extends BaseAdDialogFragment {

    public ImageView wifiIcon;
    public TextView wifiText;
    public Switch privateSwitch;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wifiIcon = view.findViewById(R.id.wifi_status);
        wifiText = view.findViewById(R.id.mtitle2);
        ConnectivityManager connectivityManager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without Wi-Fi has no Wi-Fi network info and shows the disconnected state.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            wifiIcon.setImageResource(R.drawable.ic_baseline_wifi_24);
            ImageViewCompat.setImageTintList(wifiIcon,ColorStateList.valueOf(ContextCompat.getColor(App.instance, R.color.wifi_connected)));
            wifiText.setText(R.string.wifi_connected);
        } else {
            wifiIcon.setImageResource(R.drawable.ic_baseline_wifi_off_24);
            ImageViewCompat.setImageTintList(wifiIcon,ColorStateList.valueOf(ContextCompat.getColor(App.instance,R.color.disabled)));
            wifiText.setText(R.string.wifi_disconnected);
        }
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.rate_us).setOnClickListener(this);
        privateSwitch = view.findViewById(R.id.privateSwitch);
        // The switch and the label textView51 share one click path in onClick.
        view.findViewById(R.id.privateSwitch).setOnClickListener(this);
        view.findViewById(R.id.textView51).setOnClickListener(this);
        // The value is compared before setting, so a switch that already matches is left alone;
        // the cast means the flag must hold a Boolean here.
        FlagHolder.flag.observe(this, new Observer() {
            @Override
            public final void onChanged(Object value) {
                Boolean privateOn = (Boolean) value;
                if (privateOn.booleanValue() != privateSwitch.isChecked()) {
                    privateSwitch.setChecked(privateOn);
                }
            }
        });
    }

    @Override
    public final void onClick(View view) {
        // super.onClick runs first and handles the next button; the other ids are handled below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.privateSwitch:
            case R.id.textView51:
                // A click on the switch has already toggled it, so checked means the user is
                // turning private mode on. The switch stays checked until PasswordCallback
                // confirms the change or unchecks it.
                if (privateSwitch.isChecked()) {
                    // Null when no password has been stored, which opens the password dialog in
                    // setup mode.
                    String password = ConfigStore.getPrefs().getString("_pw", null);
                    PasswordCallback valueCallback = new PasswordCallback(this, password);
                    PasswordDialogFragment passwordDialogFragment = new PasswordDialogFragment();
                    passwordDialogFragment.callback = valueCallback;
                    passwordDialogFragment.password = password;
                    // Shown through the activity's fragment manager rather than this dialog's, so
                    // it does not depend on this dialog staying open.
                    passwordDialogFragment.show(activity.getSupportFragmentManager(), null);
                } else {
                    FlagHolder.flag.setValue(Boolean.FALSE);
                }
                Analytics.logEvent("click_setting1PriSwitch");
                break;
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The shared text is the localized share message followed by a store link built
                // from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, App.instance.getString(R.string.share_this_app) + " https://play.google.com/store/apps/details?id=" + App.instance.getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
                Analytics.logEvent("click_share");
                break;
        }

    }

    @Override
    public final int getDialogType() {
        // Type 3: placement "p3" or "p3h", and showNextStep ends the chain here.
        return 3;
    }
}
