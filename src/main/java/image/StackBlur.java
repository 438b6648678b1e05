/*
 * blur reads the pixels into an int array and runs blurRows four times, switching between rows and
 * columns through a second array, then writes the array back. When canReuseInBitmap is true the
 * bitmap returned is source itself, which must then be mutable; otherwise it is a mutable copy in
 * config.
 */
package image;

import android.graphics.Bitmap;

/**
 * Blur in plain Java for when RenderScript is missing: two rounds of a running-sum box filter of
 * half the radius, across then down, which gives the stack blur's triangle weights. Edges repeat
 * the border pixel.
 */
public class StackBlur {

    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap = canReuseInBitmap ? source : source.copy(config, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each of the two rounds uses half the radius, rounded up. Radius 5 gives half 3, a
        // 7-pixel window; radius 0 gives a window of 1 and leaves the picture unchanged.
        int half = (radius + 1) / 2;
        for (int round = 0; round < 2; round++) {
            blurRows(pixels, buffer, width, height, half);
            blurRows(buffer, pixels, height, width, half);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Box-blurs each row of in and writes the result transposed into out, so a second call with
     * the sizes swapped blurs the columns and restores the layout.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int div = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Each channel is the truncated integer mean of the window; the sums stay small,
                // at most div values of 0 to 255.
                out[x * height + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div);
                // Slides the window one pixel: it adds the pixel entering on the right and drops
                // the one leaving on the left, both clamped to the row.
                int add = in[row + Math.min(x + radius + 1, width - 1)];
                int remove = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
