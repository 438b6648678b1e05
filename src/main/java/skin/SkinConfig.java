/*
 * The contract a theme implements for ThemeManager and the skin listeners. ThemeBase derives text
 * colours, toolbar, panel and several flags from isDark, getType and getPopupBackground. A theme
 * built on ThemeBase therefore defines mainly the remaining members.
 */
package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * What every theme answers: its colours, drawables and flags. The secondary colour is the one
 * the UI highlights with (the accent chosen by the user, or else the primary preset colour).
 */
public interface SkinConfig {

    /** Loads what the theme draws with (bitmaps, sampled colours); may block, true on success. */
    boolean init(Context context);

    /**
     * ThemeBase treats a type of 2 as a picture theme.
     */
    int getType();

    int getStyle();

    int getPrimaryColor();

    int getSecondaryColor();

    int getTextColor();

    int getSecondaryTextColor();

    int getDisabledColor();

    int getBorderColor();

    int getSeekColor();

    int getBackgroundColor();

    int getToolbarColor();

    Drawable getBackgroundDrawable();

    Drawable getDialogDrawable();

    Drawable getStatusBackground();

    Drawable getToolbarDrawable();

    Drawable getPanelDrawable();

    Drawable getPopupBackground();

    Drawable getPopWhiteBackground();

    /**
     * In ThemeBase, isLightTheme is the negation of this.
     */
    boolean isDark();

    boolean isLightTheme();

    boolean isNightMode();

    boolean isPictureTheme();

    boolean isTransparent();

    boolean isUnique();

    boolean hasBlur();

    boolean hasDivider();

    boolean hasShadow();

    boolean hasDominantColor();

    boolean supportsAccent();
}
