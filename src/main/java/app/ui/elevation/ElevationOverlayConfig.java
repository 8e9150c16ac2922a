/*
 * Reads the theme's elevation overlay settings and the screen density from a Context once, into
 * immutable fields.
 */
package app.ui.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import com.garrovex.cast.R;

public final class ElevationOverlayConfig {

    public final int elevationOverlayColor;
    public final int surfaceColor;
    public final float density;
    public final boolean elevationOverlayEnabled;

    public ElevationOverlayConfig(Context context) {
       TypedValue value = MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
       // Enabled only when the attribute resolves to a boolean with nonzero data; an unset
       // attribute or one of another type means disabled.
       this.elevationOverlayEnabled = value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
      // Colors that do not resolve fall back to transparent.
      this.elevationOverlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT);
       this.density = context.getResources().getDisplayMetrics().density;
    }
}
