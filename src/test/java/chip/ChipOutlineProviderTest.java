/*
 * Checks that ChipOutlineProvider gives the chip a rounded-rectangle outline matching its
 * drawable's bounds.
 */
package chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;

import com.garrovex.cast.R;
import com.google.android.material.chip.Chip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChipOutlineProviderTest {

    @Test
    public void outlinesTheChipShape() {
        Chip chip = new Chip(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Bounds of 200 by 40 give a rect of the same size. The expected radius of 20 is half the
        // height, so the ends are fully round.
        chip.getChipDrawable().setBounds(0, 0, 200, 40);
        Outline outline = new Outline();

        new ChipOutlineProvider(chip).getOutline(chip, outline);

        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 200, 40), rect);
        assertEquals(20f, outline.getRadius(), 0.01f);
    }
}
