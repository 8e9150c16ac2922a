// Stand-in for the IndicatorSeekBar library's seek listener (not served by any registry).
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(IndicatorSeekBar seekBar, float progress, boolean fromUser);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
