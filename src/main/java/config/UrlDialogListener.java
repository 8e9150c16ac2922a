/*
 * Dialog button handler that opens a URL in whatever activity handles ACTION_VIEW and can then
 * close the whole task.
 */
package config;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garrovex.cast.MainActivity;

public final class UrlDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final String url;
    public final boolean finishAll;

    public UrlDialogListener(MainActivity activity, String url, boolean finishAll) {
        this.activity = activity;
        this.url = url;
        this.finishAll = finishAll;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        // Launching only when some activity resolves avoids ActivityNotFoundException; if none
        // does, the dialog just closes.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);

            // finishAffinity runs only after a successful launch, so the app stays open when
            // nothing can show the URL.
            if (finishAll)
                activity.finishAffinity();
        }
    }
}
