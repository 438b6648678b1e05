package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stands in for the maker's crop module: starts CropActivity, which crops the picture at the
 * source uri to the asked aspect ratio (centred), scales it down to the maximum result size and
 * writes it as a JPEG to the destination uri. The result comes back to the activity's
 * onActivityResult under the request code, with the destination in getOutput(data).
 */
public class ImageCropper {

    static final String EXTRA_SOURCE = "crop.source";
    static final String EXTRA_OUTPUT = "crop.output";
    static final String EXTRA_ASPECT_X = "crop.aspect_x";
    static final String EXTRA_ASPECT_Y = "crop.aspect_y";
    static final String EXTRA_MAX_WIDTH = "crop.max_width";
    static final String EXTRA_MAX_HEIGHT = "crop.max_height";
    static final String EXTRA_MAX_BITMAP = "crop.max_bitmap";

    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    public ImageCropper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public ImageCropper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width);
        intent.putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public ImageCropper withOptions(CropOptions options) {
        intent.putExtra(EXTRA_MAX_BITMAP, options.maxBitmapSize);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getOutput(Intent data) {
        return data.getParcelableExtra(EXTRA_OUTPUT);
    }

    /**
     * maxBitmapSize: the longest side the source is decoded at (0: no limit).
     */
    public static class CropOptions {

        private int maxBitmapSize;

        public void setMaxBitmapSize(int maxBitmapSize) {
            this.maxBitmapSize = maxBitmapSize;
        }
    }
}
