/*
 * Draws a bitmap scaled to fill the drawable's bounds, then an optional flat tint over it, as used
 * for masked theme backgrounds. onBoundsChange computes the bitmap-to-bounds matrix once for each
 * bounds change, and draw only applies it, so the matrix stays at identity until bounds are set.
 * Only the constructors set scaleType, and both choose CENTER_CROP.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ScaledBitmapDrawable extends Drawable {

    private Bitmap bitmap;
    private Paint paint;
    private Matrix matrix;
    private ImageView.ScaleType scaleType;
    /**
     * Zero, the value left by the one-argument constructor, means no overlay is drawn.
     */
    private int tintColor;

    public ScaledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.matrix = new Matrix();
        this.scaleType = ImageView.ScaleType.CENTER_CROP;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ScaledBitmapDrawable(Bitmap bitmap, int tintColor) {
        this(bitmap);
        this.tintColor = tintColor;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip keeps a cropped bitmap that is larger than the bounds from painting outside
        // them.
        canvas.clipRect(getBounds());

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        if (tintColor != 0) {
            // drawColor fills the whole clip and does not use paint, so setAlpha and
            // setColorFilter leave the tint unchanged.
            canvas.drawColor(tintColor);
        }

        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        matrix.reset();
        if (bitmap == null) {
            return;
        }

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float scale;
        float dx = 0;
        float dy = 0;
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // Cross-multiplying compares the two aspect ratios without division. A relatively
            // wider bitmap is scaled to the bounds height and centred horizontally. For example, a
            // 100x50 bitmap in 200x200 bounds: 100*200 > 200*50, so scale is 4, the drawn width is
            // 400 and dx is -100.
            if (bw * bounds.height() > bounds.width() * bh) {
                scale = bounds.height() / (float) bh;
                dx = (bounds.width() - scale * bw) * 0.5f;
            } else {
                scale = bounds.width() / (float) bw;
                dy = (bounds.height() - scale * bh) * 0.5f;
            }
            matrix.setScale(scale, scale);
            // Adding 0.5 before the int cast rounds the offsets to whole pixels.
            matrix.postTranslate(bounds.left + (int) (dx + 0.5f), bounds.top + (int) (dy + 0.5f));
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            dx = (int) ((bounds.width() - bw) * 0.5f + 0.5f);
            dy = (int) ((bounds.height() - bh) * 0.5f + 0.5f);
            matrix.setTranslate(dx, dy);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE only shrinks: a bitmap that fits keeps scale 1, and a larger one takes
            // the smaller ratio so it fits whole. For example, 400x100 in 200x200 gives scale 0.5,
            // dx 0 and dy 75.
            if (bw <= bounds.width() && bh <= bounds.height()) {
                scale = 1.0f;
            } else {
                scale = Math.min(bounds.width() / (float) bw, bounds.height() / (float) bh);
            }

            dx = (int) ((bounds.width() - scale * bw) * 0.5f + 0.5f);
            dy = (int) ((bounds.height() - scale * bh) * 0.5f + 0.5f);

            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
