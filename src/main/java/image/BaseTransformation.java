/*
 * ImageLoader wraps a subclass so that Glide runs it and caches its output under cacheKey alone.
 */
package image;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * A change applied to a bitmap that ImageLoader decoded. The base transform crops and scales it
 * to the requested size; subclasses add their effect on top and name it in cacheKey, which
 * keeps their results apart in the cache.
 */
public abstract class BaseTransformation {

    public abstract String cacheKey();

    public Bitmap transform(Bitmap bitmap, ImageRequest request) {
        // extractThumbnail centre-crops to the target aspect and then scales; for example, 400x300
        // to 100x100 keeps the middle 300x300.
        return ThumbnailUtils.extractThumbnail(bitmap, request.width / request.downsample, request.height / request.downsample);
    }
}
