/*
 * Receives the result of PasswordDialogFragment and applies it to the private-mode flag. With no
 * stored password the value is a new password or null; otherwise it is a Boolean unlock result.
 * Success sets FlagHolder.flag to true, and failure unchecks the dialog's switch.
 */
package app.ui.dialog;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import config.ConfigStore;
import config.FlagHolder;
import util.Analytics;

public final class PasswordCallback implements ValueCallback<Object> {

    @Override
    public final void onReceiveValue(Object obj) {
        boolean on;
        // No stored password yet: the dialog returns the newly set one.
        if (TextUtils.isEmpty(password)) {
            if (obj != null) {
                on = true;
            } else {
                on = false;
            }
            if (on) {
                // commit writes synchronously, so the password is stored before the flag turns on.
                ConfigStore.getPrefs().edit().putString("_pw", obj.toString()).commit();
                Analytics.logEvent("click_set_pwd");
            }
        } else {
            on = Boolean.TRUE.equals(obj);
        }
        if (on) {
            FlagHolder.flag.setValue(Boolean.TRUE);
        } else {
            dialog.privateSwitch.setChecked(false);
        }
    }

    public PasswordCallback(PrivateDialogFragment dlg, String pwd) {
        dialog = dlg;
        password = pwd;
    }

    public  final PrivateDialogFragment dialog;
    public  final String password;
}
