/*
 * Static helpers: an icon colour chosen by light or dark theme, a selected-state tint built from
 * it, and faded variants of a content colour.
 */
package skin;

import android.content.res.ColorStateList;

import androidx.core.graphics.ColorUtils;

import util.ColorStateUtil;

/**
 * Colours derived from a theme for controls that have no colour of their own in SkinConfig.
 */
public class SkinColors {

    public static int getDefaultIconColor(boolean isLight) {
        return isLight ? 0x8a000000 : 0x8affffff;
    }

    /**
     * Unselected boxes take the default icon colour, selected ones the theme's secondary colour.
     */
    public static ColorStateList createSelectBoxTint(SkinConfig config) {
        return ColorStateUtil.createSelectedStateList(getDefaultIconColor(config.isLightTheme()), config.getSecondaryColor());
    }

    /**
     * The content colour at 60% of its alpha.
     */
    public static int getNormalColor(int contentColor) {
        // The unsigned shift reads the alpha as 0..255. For an opaque colour the new alpha is
        // round(0.6 × 255) = 153, and the RGB stays unchanged.
        return ColorUtils.setAlphaComponent(contentColor, Math.round(0.6f * (contentColor >>> 24)));
    }

    /**
     * The content colour at 20% of its alpha.
     */
    public static int getDisabledColor(int contentColor) {
        // The same scaling at 20%: alpha 255 becomes 51.
        return ColorUtils.setAlphaComponent(contentColor, Math.round(0.2f * (contentColor >>> 24)));
    }
}
