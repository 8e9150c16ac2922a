// Stand-in for the ad SDK's image view (an ad service, not served): keeps the url, fetches
// nothing and shows a plain solid colour.
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    String url;

    public ATNativeImageView(final Context context) {
        super(context);
    }

    public ATNativeImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(final String url) {
        this.url = url;
        this.setImageDrawable(new ColorDrawable(0xFFB0BEC5));
    }
}
