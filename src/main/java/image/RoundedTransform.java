/*
 * Glide compares transformations by equals and hashCode for its memory cache and by
 * updateDiskCacheKey for its disk cache. All three depend on radius alone, so two instances with
 * the same radius share cached bitmaps.
 */
package image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A Glide transformation that crops the picture to the target's shape and rounds its corners by
 * a radius in pixels.
 */
public class RoundedTransform extends BitmapTransformation {

    /**
     * A fixed marker at the head of the disk key, which keeps it apart from the keys of other
     * transformations given the same number.
     */
    private static final byte[] ID = "image.RoundedTransform".getBytes(Charset.forName("UTF-8"));

    private final int radius;

    public RoundedTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first puts the rounded corners on the final output size, not on the source
        // bitmap.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedTransform && ((RoundedTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return 31 * RoundedTransform.class.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        // Adds the radius as four big-endian bytes; for example, 8 gives 0, 0, 0, 8.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
