/*
 * Checks that ElevationOverlayConfig reads its overlay flag, overlay color and surface color from
 * the theme of the context it is given.
 */
package app.ui.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.garrovex.cast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElevationOverlayConfigTest {

    private ElevationOverlayConfig configFor(int theme) {
        return new ElevationOverlayConfig(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme));
    }

    @Test
    public void readsTheOverlayFromTheTheme() {
        // The dark MaterialComponents theme turns the overlay on, with a white overlay and a
        // 0xFF121212 surface. AppTheme turns it off and has a white surface.
        ElevationOverlayConfig dark = configFor(R.style.Theme_MaterialComponents);
        assertTrue(dark.elevationOverlayEnabled);
        assertEquals(Color.WHITE, dark.elevationOverlayColor);
        assertEquals(0xFF121212, dark.surfaceColor);

        ElevationOverlayConfig light = configFor(R.style.AppTheme);
        assertFalse(light.elevationOverlayEnabled);
        assertEquals(Color.WHITE, light.surfaceColor);
    }
}
