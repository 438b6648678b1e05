/*
 * Supplies defaults that build on the abstract isDark and getType. Light themes get dark
 * translucent text and dark themes white text. The toolbar drawable follows getToolbarColor and
 * the panel follows getPopupBackground, so overriding those changes both.
 */
package skin;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Base of the app's themes: text colours follow isLightTheme, the toolbar is transparent over the
 * background, and panels use the popup background. Subclasses supply the rest of SkinConfig.
 */
public abstract class ThemeBase implements SkinConfig {

    @Override
    public int getTextColor() {
        // An alpha of 0xde is 222 of 255, about 87% black; dark themes use opaque white.
        return isLightTheme() ? 0xde000000 : Color.WHITE;
    }

    @Override
    public int getSecondaryTextColor() {
        // Alpha 0x8a is 138 (about 54%) on black, and 0x99 is 153 (60%) on white.
        return isLightTheme() ? 0x8a000000 : 0x99ffffff;
    }

    @Override
    public int getToolbarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public Drawable getToolbarDrawable() {
        // Returns a new ColorDrawable on each call, so a caller can change its copy without
        // affecting others.
        return new ColorDrawable(getToolbarColor());
    }

    @Override
    public Drawable getPanelDrawable() {
        return getPopupBackground();
    }

    @Override
    public boolean isLightTheme() {
        return !isDark();
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public boolean isPictureTheme() {
        return getType() == 2;
    }

    @Override
    public boolean isUnique() {
        return false;
    }

    @Override
    public boolean hasDivider() {
        return true;
    }

    @Override
    public boolean hasShadow() {
        return true;
    }

    @Override
    public boolean supportsAccent() {
        return true;
    }
}
