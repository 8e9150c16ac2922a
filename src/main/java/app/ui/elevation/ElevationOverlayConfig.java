package app.ui.elevation;

import android.content.Context;
import android.util.TypedValue;

import color.ThemeColors;

import com.garrovex.cast.R;

import theme.ThemeAttrs;

public final class ElevationOverlayConfig {

    public final int elevationOverlayColor;
    public final int surfaceColor;
    public final float density;
    public final boolean elevationOverlayEnabled;

    public ElevationOverlayConfig(Context context) {
       TypedValue value = theme.ThemeAttrs.resolve(context, R.attr.elevationOverlayEnabled);
       // The overlay is on only when the theme attribute exists, is a boolean, and is true; a
       // missing or differently typed attribute leaves it off.
       this.elevationOverlayEnabled = value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
      this.elevationOverlayColor = ThemeColors.resolveColor(context, R.attr.elevationOverlayColor);
        this.surfaceColor = ThemeColors.resolveColor(context, R.attr.colorSurface);
       this.density = context.getResources().getDisplayMetrics().density;
    }
}
