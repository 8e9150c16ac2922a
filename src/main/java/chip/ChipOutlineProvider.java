/*
 * Supplies a Chip's view outline from its ChipDrawable so elevation shadows follow the chip's
 * shape; the chip is fixed at construction.
 */
package chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline) {
        ChipDrawable drawable = (ChipDrawable) chip.getChipDrawable();
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {
            // With no drawable to copy a shape from, alpha 0 makes the outline fully transparent,
            // so no shadow is drawn.
            outline.setAlpha(0.0f);
        }
    }
}
