/*
 * Supplies empty bodies for the seeking, start-tracking and stop-tracking events, so a subclass
 * overrides only the events it reacts to.
 */
package listener;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

/**
 * A seek listener that ignores every change; subclasses override what they need.
 */
public abstract class SeekChangeAdapter implements OnSeekChangeListener {
    @Override
    public void onSeeking(IndicatorSeekBar seekBar, float progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
    }
}
