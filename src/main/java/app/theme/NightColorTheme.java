/*
 * Night variant of the gradient theme. It fixes the background, dialog, toolbar and preset
 * drawables to one dark grey and uses a night popup resource for panels and popups. It turns off
 * accent, divider, shadow and transparency, and reports itself as dark and in night mode. Its type
 * 99 is the value SkinStore stores and maps back to this class.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import audio.mp3player.music.player.R;

import androidx.appcompat.content.res.AppCompatResources;

import util.AppContext;

public class NightColorTheme extends GradientColorTheme {

    @Override
    public boolean supportsAccent() {
        return false;
    }

    @Override
    public boolean init(Context context) {
        // When isNotPreset is true the image bitmaps come from loadBitmaps; otherwise the parent's
        // preparation runs.
        return isNotPreset() ? super.loadBitmaps(context) : super.init(context);
    }

    @Override
    public int getSampleSize() {
        // Fixed at 0, whatever blur value SkinStore set from preferences.
        return 0;
    }

    @Override
    public int getType() {
        return 99;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable getDialogDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public Drawable getPanelDrawable() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getToolbarDrawable() {
        return new ColorDrawable(0xff222222);
    }

    @Override
    public int getToolbarColor() {
        return 0xff222222;
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean hasDivider() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isNightMode() {
        return true;
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public Drawable createPresetDrawable() {
        // The preset drawable is the same flat grey as the background.
        return getBackgroundDrawable();
    }

    @Override
    public boolean equals(Object obj) {
        // Any instance of this class whose isNightMode is true matches, so two night themes
        // compare equal regardless of colours or image.
        return obj == this || obj instanceof NightColorTheme && ((NightColorTheme) obj).isNightMode();
    }

    @Override
    public boolean hasShadow() {
        return false;
    }
}
