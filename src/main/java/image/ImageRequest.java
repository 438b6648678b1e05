/*
 * A plain holder whose public fields the caller fills in; only downsample has a default, 1.
 */
package image;

import android.graphics.Bitmap;

/**
 * What ImageLoader should load: the picture at uri, read from "file" (a file path) or "assets"
 * (a path inside the app's assets), decoded to width x height divided by downsample, in the
 * given bitmap config, then passed through the transformation if there is one.
 */
public class ImageRequest {

    public String source;
    public String uri;
    public int width;
    public int height;
    /**
     * Divides both width and height, so it must not be 0.
     */
    public int downsample = 1;
    public Bitmap.Config config;
    public BaseTransformation transformation;
}
