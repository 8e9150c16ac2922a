// Stand-in for the ad SDK's native prepare info (an ad service, not served): the views an ad
// binds; NativeAd.prepare makes the click views report clicks.
package com.anythink.nativead.api;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    View titleView;
    View descView;
    View ctaView;
    View iconView;
    View mainImageView;
    View adFromView;
    View adLogoView;
    FrameLayout.LayoutParams choiceViewLayoutParams;
    List<View> clickViewList = new ArrayList<>();

    public void setTitleView(final View view) { this.titleView = view; }
    public void setDescView(final View view) { this.descView = view; }
    public void setCtaView(final View view) { this.ctaView = view; }
    public void setIconView(final View view) { this.iconView = view; }
    public void setMainImageView(final View view) { this.mainImageView = view; }
    public void setAdFromView(final View view) { this.adFromView = view; }
    public void setAdLogoView(final View view) { this.adLogoView = view; }
    public void setChoiceViewLayoutParams(final FrameLayout.LayoutParams params) { this.choiceViewLayoutParams = params; }
    public void setClickViewList(final List<View> views) { this.clickViewList = views; }
}
