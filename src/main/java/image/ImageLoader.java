/*
 * load turns an ImageRequest into a Glide bitmap request. The source picks the model, the config
 * picks the decode format, and the transformation, if any, runs through RequestTransformation,
 * whose equality and disk key come only from cacheKey. The size submitted is the requested size
 * divided by downsample, the same size BaseTransformation crops to.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.concurrent.ExecutionException;

/**
 * Loads a bitmap described by an ImageRequest through Glide. A synchronous load blocks until the
 * bitmap is there and must not run on the main thread; otherwise it returns null at once and the
 * listener receives the result.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Bitmap load(Context context, ImageRequest request, RequestListener<Bitmap> listener, boolean sync)
            throws ExecutionException, InterruptedException {
        // Any source other than "assets" is taken as a file path.
        Object model = "assets".equals(request.source) ? "file:///android_asset/" + request.uri : new File(request.uri);
        // Only RGB_565 asks for the smaller format; any other config, null included, decodes as
        // ARGB_8888.
        DecodeFormat format = request.config == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888;
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(model).format(format).listener(listener);
        if (request.transformation != null) {
            builder = builder.transform(new RequestTransformation(request));
        }
        // downsample must not be 0. For example, width 300 with downsample 2 requests 150 pixels.
        FutureTarget<Bitmap> target = builder.submit(request.width / request.downsample, request.height / request.downsample);
        // The listener is attached in both modes. In sync mode, get blocks and rethrows a failed
        // load as ExecutionException.
        return sync ? target.get() : null;
    }

    /**
     * Runs the request's BaseTransformation as a Glide transformation, cached under its key.
     */
    private static final class RequestTransformation extends BitmapTransformation {

        private final ImageRequest request;

        RequestTransformation(ImageRequest request) {
            this.request = request;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Glide's pool and out size are not used; the size comes from the request, as in load.
            return request.transformation.transform(toTransform, request);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RequestTransformation
                    && ((RequestTransformation) o).request.transformation.cacheKey().equals(request.transformation.cacheKey());
        }

        @Override
        public int hashCode() {
            return request.transformation.cacheKey().hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Only cacheKey reaches the disk key, so a transformation whose output depends on
            // anything else must put that into its key, or cached results get mixed.
            messageDigest.update(request.transformation.cacheKey().getBytes(Charset.forName("UTF-8")));
        }
    }
}
