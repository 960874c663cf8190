package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

/**
 * Helper class to superimpose an overlay color on top of a surface with an alpha value based
 * on its elevation.
 */
public class ElevationOverlay
{
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final float density;

    /**
     * Theme values are read once; later theme changes are not picked up.
     */
    public ElevationOverlay(Context ctxt)
    {
        this.enabled =
                MaterialAttributes.resolveBoolean(
                        ctxt,
                        R.attr.elevationOverlayEnabled,
                        false);
        this.overlayColor = MaterialColors.getColor(ctxt, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(ctxt, R.attr.colorSurface, 0);
        this.density = ctxt.getResources().getDisplayMetrics().density;
    }

    /** Returns the translucency alpha that corresponds to the elevation in pixels. */
    public float alphaForElevation(float elevationDp) {
        // Zero or negative density or elevation means no overlay.
        if (this.density <= 0 || elevationDp <= 0) {
            return 0f;
        }

        // Converts the pixel elevation to dp before the curve.
        float alphaIndex = elevationDp / density;
        // Alpha grows logarithmically and is capped at 1. Example: 8 px at density 2 is 4 dp;
        // log1p(4) is about 1.61, times 4.5 plus 2 gives 9.24, so alpha is 0.0924.
        return Math.min(((float) Math.log1p(alphaIndex) * 4.5f + 2) / 100f, 1f);
    }

    /**
     * Overlays the given surface color with an alpha based on the elevation and a translucent
     * version of the elevation overlay color.
     * @param backgroundColor Surface color before alpha is applied to resolve the surface color given
     *     the elevation.
     * @param elevationDp Elevation value of the surface on which the color will be drawn, in pixels.
     * @return The color to be used for the surface.
     */
    public int compositeOverlay(int backgroundColor, float elevationDp) {
        float elevationAlpha = alphaForElevation(elevationDp);
        int backgroundAlpha = Color.alpha(backgroundColor);
        int surfaceColorOpaque = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int elevationOverlayColor =
                MaterialColors.layer(surfaceColorOpaque, overlayColor, elevationAlpha);
        return ColorUtils.setAlphaComponent(elevationOverlayColor, backgroundAlpha);
    }

  /**
   * If the given surface color is {@code ?attr/colorSurface}, and if {@code R.attr.elevationOverlayEnabled}
   * is true, overlays the given surface color with a translucent version of the color {@code
   * ?attr/elevationOverlayColor}. Otherwise it returns the passed color, with no overlay applied.
   *
   * @param surfaceColor Surface color before alpha is applied to resolve the surface color given the
   *     elevation.
   * @param elevationDp Elevation value of the surface on which the color will be drawn, in pixels.
   * @return The color to be used for the surface.
   */
    public int withElevation(int surfaceColor, float elevationDp) {
        // Colors other than the theme surface color pass through unchanged, as does every color
        // when the overlay is disabled.
        if (!enabled || !isSurfaceColor(surfaceColor)) {
            return surfaceColor;
        } else {
            return compositeOverlay(surfaceColor, elevationDp);
        }
    }

    /** Returns whether {@code R.attr.elevationOverlayEnabled} is true or false. */
    public boolean isEnabled() {
        return enabled;
    }

    public final boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }
}
