/*
 * Delegates drawing, bounds, alpha and colour filter to the wrapped drawable, then paints
 * maskColor over its bounds. Changing the mask invalidates this drawable so it is redrawn.
 */
package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a wrapped drawable with a flat colour over it (a translucent mask darkens it).
 */
public class ColorMaskDrawable extends Drawable {

    private final Drawable drawable;
    /**
     * Starts at 0, fully transparent, so the wrapped drawable shows unchanged until setMaskColor
     * is called.
     */
    private int maskColor;

    public ColorMaskDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
        canvas.save();
        // drawColor fills the whole clip, so clipping to the bounds keeps the mask off the rest of
        // the canvas; restore then undoes the clip.
        canvas.clipRect(getBounds());
        canvas.drawColor(maskColor);
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the wrapped drawable, never the mask.
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
