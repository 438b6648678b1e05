/*
 * A seek bar that picks a hue in 72 steps of 5 degrees, drawn over a track showing the hue
 * spectrum at full saturation and brightness.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.prisario.music.view.SeekBar;

public class HueSeekBar extends SeekBar {
    public HueSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(72);
        setProgressDrawable(createHueDrawable());
    }

    /**
     * Track of 24 fully saturated hues from 15 to 360 degrees, the last wrapping to red at 0. The
     * progress layer is transparent, so the filled progress never covers the spectrum.
     */
    public static Drawable createHueDrawable() {
        int ncolors = 24;

        int[] colors = new int[ncolors];

        float step = 360.0f / ncolors;
        float[] hsv = new float[]{0, 1.0f, 1.0f};

        for (int i = 0; i < ncolors; ++i) {
            hsv[0] = ((i + 1) * step) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }

        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                colors);

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(8);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                drawable,
                new ColorDrawable(0x00000000)
        });

        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{getHue(), 1.0f, 1.0f});
    }

    /**
     * Progress 18 out of 72 gives 90 degrees.
     */
    public float getHue() {
        return (360.0f * getProgress()) / getMax();
    }

    /**
     * The inverse of getHue, truncated to a whole step: a hue of 97 degrees gives progress 19,
     * which reads back as 95.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        setProgress((int) ((getMax() * hsv[0]) / 360.0f));
    }
}
