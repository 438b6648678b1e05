/*
 * A seek bar that picks the brightness of a single hue at full saturation. setHue swaps in a
 * black-to-full-color track, and getColor reads the progress as the HSV value.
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

public class SVSeekBar extends SeekBar {
    /**
     * Hue in degrees, used by getColor and the track; it is set through setHue and starts at 0.
     */
    private float hue;

    public SVSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHue(0.0f);
    }

    public int getColor() {
        // Progress as a fraction of max, clamped to 0..1.
        float v = (float) getProgress() / getMax();
        if (v < 0) {
            v = 0;
        } else if (v > 1) {
            v = 1;
        }

        return Color.HSVToColor(new float[]{hue, 1.0f, v});
    }

    /**
     * Takes only the brightness of the given color and does not apply its hue, so the hue has to
     * come from setHue.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        setProgress((int) (getMax() * hsv[2]));
    }

    public void setHue(float hue) {
        this.hue = hue;

        int cl = Color.HSVToColor(new float[]{hue, 1.0f, 0.0f});
        int cr = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});

        int[] colors = new int[2];
        colors[0] = cl;
        colors[1] = cr;

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(8);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                drawable,
                new ColorDrawable(0x00000000)
        });

        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        setProgressDrawable(layerDrawable);
        // Re-applies the current progress after the drawable has been replaced.
        setProgress(getProgress());
    }
}
