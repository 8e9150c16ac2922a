// Stand-in for the ad SDK's full-screen ad view (an ad service, not served): a plain full-size
// view with a Close button, shared by the splash and interstitial stand-ins.
package com.anythink.core.api;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public final class ATAdScreen extends FrameLayout {
    /** Adds itself to the container; a click on it runs onClick, its Close button removes it and runs onClose. */
    public ATAdScreen(final ViewGroup container, final Runnable onClick, final Runnable onClose) {
        super(container.getContext());
        this.setBackgroundColor(0xFF37474F);
        this.setClickable(true);
        this.setOnClickListener(v -> onClick.run());
        final Button close = new Button(container.getContext());
        close.setText("Close");
        close.setOnClickListener(v -> {
            container.removeView(this);
            onClose.run();
        });
        this.addView(close, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
