/*
 * Drives a loading mask: show makes the mask visible, onNotReady hides it with GONE so it takes no
 * layout space, and showLoadingText writes into the text view. These calls touch Android views, so
 * they must come on the UI thread.
 */
package overlay;

import android.view.View;
import android.widget.TextView;

import app.ads.AdCallback;

/**
 * Loading UI over a mask view: show and onNotReady toggle the mask, showLoadingText sets its text.
 */
public final class MaskAdCallback implements AdCallback {
    public final View mask;
    public final TextView text;

    public MaskAdCallback(View mask, TextView text) {
        this.mask = mask;
        this.text = text;
    }

    @Override
    public void showLoadingText(String loadingText) {
        text.setText(loadingText);
    }

    @Override
    public void onNotReady() {
        mask.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mask.setVisibility(View.VISIBLE);
    }
}
