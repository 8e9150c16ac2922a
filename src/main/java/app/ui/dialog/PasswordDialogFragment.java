/*
 * Shows a nine-square pattern pad in one of two modes, chosen by password. When password is null
 * the dialog is in setup mode, and the user must draw the pattern twice identically; otherwise it
 * verifies the drawn pattern against that password. The caller sets callback and password before
 * show. onCreateView reads password to pick the mode, the unlock view's listener methods update
 * state and the result text, and onDismiss reports the outcome to callback however the dialog was
 * closed.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrovex.cast.R;
import com.garrovex.cast.view.UnlockNineSquaresView;

import androidx.viewbinding.ViewBindings;

public class PasswordDialogFragment extends ScaledDialogFragment implements UnlockNineSquaresView.OnUnlockListener {
    /**
     * Called once in onDismiss; if it is left null, the result is dropped.
     */
    public ValueCallback<Object> callback;
    /**
     * Existing password to verify; null selects setup mode. It must be set before onCreateView
     * runs.
     */
    public String password;
    /**
     * Set only by a matching pattern in verify mode; stays false if the dialog is closed first.
     */
    public boolean unlocked;
    public UnlockNineSquaresView unlockView;
    /**
     * First pattern drawn in setup mode, held until it is confirmed; cleared after a mismatch.
     */
    public String pendingPassword;
    /**
     * Confirmed pattern that onDismiss reports; null if setup was left unfinished.
     */
    public String newPassword;
    public TextView result;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Transparent window background; ScaledDialogFragment.onStart sets it again and sizes the
        // window.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View inflate = inflater.inflate(R.layout.dialog_password, container, false);
        // i holds the id being looked up, so if a required view is missing, the exception at the
        // end names the first absent one in lookup order.
        int i = R.id.caption;
        TextView caption = (TextView) ViewBindings.findChildViewById(inflate, R.id.caption);
        if (caption != null) {
            i = R.id.close;
            ImageView close = (ImageView) ViewBindings.findChildViewById(inflate, R.id.close);
            if (close != null) {
                i = R.id.imageView25;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, R.id.imageView25);
                if (imageView != null) {
                    i = R.id.resetPassword;
                    TextView reset = (TextView) ViewBindings.findChildViewById(inflate, R.id.resetPassword);
                    if (reset != null) {
                            i = R.id.result;
                            TextView resultView = (TextView) ViewBindings.findChildViewById(inflate, R.id.result);
                            if (resultView != null) {
                                i=R.id.textView46;
                                TextView title=(TextView)ViewBindings.findChildViewById(inflate,R.id.textView46);
                                if(title!=null){
                                    i = R.id.unlockview;
                                    UnlockNineSquaresView unlockView2 = (UnlockNineSquaresView) ViewBindings.findChildViewById(inflate, R.id.unlockview);
                                    if (unlockView2 != null) {
                                        ConstraintLayout root = (ConstraintLayout) inflate;
                                        unlockView = unlockView2;
                                        unlockView.setOnUnlockListener(this);
                                        // Setup mode also makes the image and title visible;
                                        // verify mode leaves them as the layout has them.
                                        if (password == null) {
                                            caption.setText(R.string.set_password);
                                            imageView.setVisibility(View.VISIBLE);
                                            title.setVisibility(View.VISIBLE);
                                        } else {
                                            caption.setText(R.string.input_password);
                                        }
                                        if(password != null){
                                            // Only verify mode gives the pattern view a password
                                            // to compare against.
                                            unlockView.setPassword(password);
                                        }
                                        result = resultView;
                                        reset.setOnClickListener(new NoOpClickListener());
                                        // Closing goes through onDismiss like any other exit, so
                                        // the caller still gets null or false.
                                        close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                dismiss();
                                            }
                                        });
                                        return root;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        String resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Setup mode: the first pattern is held, and the second keeps it when both match.
     */
    @Override
    public final void onComplete(String pattern) {
        // Example: drawing A and then B shows the mismatch text and starts over; drawing A and
        // then A sets newPassword and closes.
        if (pendingPassword == null) {
            pendingPassword = pattern;
            result.setText(R.string.draw_again);
        } else if (pendingPassword.equals(pattern)) {
            newPassword = pattern;
            dismiss();
        } else {
            pendingPassword = null;
            result.setText(R.string.pattern_mismatch);
        }
    }

    /**
     * Verify mode: a match unlocks and closes.
     */
    @Override
    public final void onUnlock(boolean matched) {
        if (matched) {
            unlocked = true;
            dismiss();
        } else {
            // A wrong pattern only updates the text; the dialog stays open for another try, with
            // no limit on attempts.
            result.setText(R.string.wrong_password);
        }
    }

    public static final class NoOpClickListener implements View.OnClickListener {
        public NoOpClickListener() {
        }

        @Override
        public final void onClick(View view) {
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The callback runs after the fragment's own dismiss handling.
        super.onDismiss(dialog);
        ValueCallback<Object> cb = callback;
        if (cb != null) {
            // Setup mode reports the new password, otherwise whether the unlock succeeded.
            cb.onReceiveValue(password == null ? newPassword : unlocked);
        }
    }
}
