/*
 * Every factory returns a new drawable, so callers may tint or change it without affecting others;
 * all shapes go through shape, which sets the shape, a solid fill and the corner radius.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;

/**
 * Builds backgrounds in code from colours. Sizes and radii are in pixels. The selectors are
 * ripples: the pressed colour spreads over the normal fill, clipped to the same shape.
 */
public class DrawableUtil {

    /** Track and clipped progress layers with the ids ProgressBar looks for. */
    public static Drawable createProgressDrawable(int bgColor, int progressColor, int radius) {
        // ProgressBar sets the level of the layer with the progress id, and ClipDrawable shows
        // level/10000 of its width from the start edge, so half progress reveals the start half.
        Drawable progress = new ClipDrawable(shape(GradientDrawable.RECTANGLE, progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL);
        // Both layers share the radius; index 0 is the track and 1 the fill, matching the setId
        // calls.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{shape(GradientDrawable.RECTANGLE, bgColor, radius), progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /**
     * Argument order is fill then stroke here, but stroke then fill in createOvalDrawable.
     */
    public static Drawable createRoundRect(int radius, int strokeWidth, int fillColor, int strokeColor) {
        GradientDrawable drawable = shape(GradientDrawable.RECTANGLE, fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createOvalDrawable(int size, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = shape(GradientDrawable.OVAL, fillColor, 0);
        // setSize gives the oval an intrinsic size, which counts when the view wraps its content.
        drawable.setSize(size, size);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable createSelector(int normalColor, int pressedColor) {
        // The white mask only supplies opaque coverage; the ripple itself is drawn in pressedColor
        // within the mask.
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), new ColorDrawable(normalColor), new ColorDrawable(Color.WHITE));
    }

    public static Drawable createRoundRectSelector(int normalColor, int pressedColor, int radius) {
        // The rounded mask keeps the ripple inside the rounded corners.
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), shape(GradientDrawable.RECTANGLE, normalColor, radius),
                shape(GradientDrawable.RECTANGLE, Color.WHITE, radius));
    }

    /** A round play/pause button: an oval in color with a pressedColor ripple. */
    public static Drawable createPlayButtonDrawable(int color, int pressedColor) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), shape(GradientDrawable.OVAL, color, 0),
                shape(GradientDrawable.OVAL, Color.WHITE, 0));
    }

    private static GradientDrawable shape(int shape, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        // Corner radius affects only rectangles, so ovals pass 0.
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
