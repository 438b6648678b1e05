/*
 * Paints a theme background as a two-colour top-to-bottom gradient instead of a picture, and
 * reuses the mask, copy and colour logic it inherits from PictureColorTheme. init loads no bitmap
 * and only sets the dominant colour halfway between the two colours, so both colours must be set
 * before init runs. Backgrounds, dialog backgrounds, presets and thumbnails each build a new
 * GradientDrawable from startColor and endColor. Copying goes through the parent's copyOfType,
 * which creates a GradientColorTheme for type 1, and the overrides here then carry the two colours
 * over.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import skin.ColorMaskDrawable;

public class GradientColorTheme extends PictureColorTheme {
    protected int startColor, endColor;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean init(Context context) {
        // A blend ratio of 0.5 takes the midpoint of each channel, so black and white give a mid
        // grey.
        dominantColor = ColorUtils.blendARGB(startColor, endColor, 0.5f);
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColor, endColor});
        // With maskAlpha 0 no darkening layer is needed; otherwise a black mask of that alpha, 51
        // by default, is drawn over the gradient.
        if (maskAlpha == 0) {
            return gradientDrawable;
        }
        ColorMaskDrawable maskDrawable = new ColorMaskDrawable(gradientDrawable);
        maskDrawable.setMaskColor(Color.argb(maskAlpha, 0, 0, 0));
        return maskDrawable;
    }
    @Override
    public PictureColorTheme copyOfType(int type, boolean needBitmap) {
        PictureColorTheme pictureColorTheme = super.copyOfType(type, needBitmap);
        if (pictureColorTheme instanceof GradientColorTheme) {
            ((GradientColorTheme) pictureColorTheme).startColor = this.startColor;
            ((GradientColorTheme) pictureColorTheme).endColor = this.endColor;
        }
        return pictureColorTheme;
    }

    @Override
    public PictureColorTheme copy(boolean needBitmap) {
        // The cast holds because getType returns 1, which the parent copyOfType turns into a
        // GradientColorTheme. That override already copies both colours, so the two assignments
        // below repeat it.
        GradientColorTheme copy = (GradientColorTheme) super.copy(needBitmap);
        copy.startColor = this.startColor;
        copy.endColor = this.endColor;
        return copy;
    }

    @Override
    public Drawable getDialogDrawable() {
        return getBackgroundDrawable();
    }

    @Override
    public Drawable createPresetDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    @Override
    public void loadInto(ImageView imageView, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        if (radius > 0) {
            gradientDrawable.setCornerRadius(radius);
        }
        imageView.setImageDrawable(gradientDrawable);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GradientColorTheme)) {
            return false;
        }
        GradientColorTheme gradientColorTheme = (GradientColorTheme) other;
        // If the other theme reports isUnique, the result is false even when the colours match.
        if (gradientColorTheme.isUnique()) {
            return false;
        }
        return startColor == gradientColorTheme.startColor && endColor == gradientColorTheme.endColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

}
