/*
 * Second dialog of the ad chain: it shows whether Wi-Fi is connected and offers a share action
 * beside the next button from BaseAdDialogFragment. Its type 2 makes showNextStep open
 * PrivateDialogFragment when config key "p3" is true or absent.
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
import android.widget.TextView;

import com.garrovex.cast.App;
import com.garrovex.cast.R;

import androidx.core.content.ContextCompat;
import util.Analytics;
import androidx.core.widget.ImageViewCompat;

public class WifiDialogFragment extends BaseAdDialogFragment {

    public ImageView wifiIcon;
    public TextView wifiText;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated wires the next button, starts the ad loading and sets the six-second
        // timer before the Wi-Fi views are filled.
        super.onViewCreated(view, savedInstanceState);
        wifiIcon = view.findViewById(R.id.wifi_status);
        wifiText = view.findViewById(R.id.mtitle2);
        ConnectivityManager connectivityManager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The icon, tint and text show the Wi-Fi state at view creation only and do not follow
        // later changes. A device without Wi-Fi has no Wi-Fi network info and shows the
        // disconnected state.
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
    }

    @Override
    public final void onClick(View view) {
        // super.onClick handles the next button; only the share id is handled here.
        super.onClick(view);
        if (view.getId() == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The text is the localized share message plus a store link built from the package
            // name. ACTION_SEND with type text/plain lets the system offer the apps that accept
            // plain text.
            intent.putExtra(Intent.EXTRA_TEXT, App.instance.getString(R.string.share_this_app) + " https://play.google.com/store/apps/details?id=" + App.instance.getPackageName());
            intent.setType("text/plain");
            startActivity(intent);
            Analytics.logEvent("click_share");
        }
    }

    @Override
    public final int getDialogType() {
        // Type 2: placement "p2" or "p2h", with layout dialog_p2 or dialog_p2h.
        return 2;
    }
}
