package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the crop module's screen (ImageCropper starts it): shows the picked picture
 * with two buttons. "Crop" writes the centred crop and returns RESULT_OK with the output uri;
 * "Cancel", back, or a picture that cannot be read return RESULT_CANCELED.
 */
public class CropActivity extends Activity {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = decode(getIntent().getParcelableExtra(ImageCropper.EXTRA_SOURCE), getIntent().getIntExtra(ImageCropper.EXTRA_MAX_BITMAP, 0));
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setImageBitmap(source);
        root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> crop());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(crop, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
    }

    private Bitmap decode(Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void crop() {
        Intent intent = getIntent();
        float ratio = intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_X, 1) / intent.getFloatExtra(ImageCropper.EXTRA_ASPECT_Y, 1);
        int width = source.getWidth();
        int height = source.getHeight();
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        float scale = Math.min(1, Math.min((float) intent.getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, width) / width,
                (float) intent.getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, height) / height));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Bitmap result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        Uri output = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, output));
        finish();
    }
}
