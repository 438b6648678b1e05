/*
 * Image helpers for themes: one picks a representative colour from the lower part of a bitmap, and
 * the other loads a screen-sized, optionally shrunk and blurred background. loadBlurredBitmap
 * builds an ImageRequest whose BlurTransformation runs inside ImageLoader.load. The same
 * sampleSize value therefore both shrinks the target size and sets the blur radius. Failures are
 * logged and turn into the default colour or a null bitmap.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import util.AppContext;
import util.ColorCheckUtil;
import util.DebugConfig;
import util.ScreenUtil;

import image.RsBlur;
import image.StackBlur;

import net.UrlHelper;

import image.ImageLoader;
import image.ImageRequest;

import image.BaseTransformation;

public class BitmapUtils {

    /**
     * Palette filter that ignores the HSL array and defers to the same validity check applied to
     * every candidate below.
     */
    private static boolean isUsableColor(int color, float[] hsl) {
        return ColorCheckUtil.isValid(color);
    }

    /**
     * Tries the palette's dominant and vibrant colours first, then the bottom-centre, bottom-left
     * and bottom-right pixels. It returns the first that is neither black nor white. A null
     * bitmap, an error, or no usable colour gives defaultColor.
     */
    public static int findDominantColor(Bitmap bitmap, int defaultColor) {
        try {
            if (bitmap != null) {
                androidx.palette.graphics.Palette palette;
                int color;
                int effectiveWidth = bitmap.getWidth();
                int effectiveHeight = bitmap.getHeight();
                // For a 400x800 bitmap the arguments to setRegion are 0, 600, 400, 800.
                palette = androidx.palette.graphics.Palette
                        .from(bitmap)
                        .addFilter(BitmapUtils::isUsableColor)
                        .setRegion(0, effectiveHeight * 3 / 4, effectiveWidth, effectiveHeight)
                        .generate();
                // With no dominant swatch this call yields defaultColor, which is returned right
                // away if it passes the check; in that case none of the later candidates are
                // tried.
                color = palette.getDominantColor(defaultColor);
                if (ColorCheckUtil.isValid(color)) {
                    return color;
                }

                color = palette.getVibrantColor(defaultColor);
                if (ColorCheckUtil.isValid(color)) {
                    return color;
                }

                // 获取底部中心位置像素
                color = bitmap.getPixel(effectiveWidth / 2, effectiveHeight - 1);
                // The pixel candidates read the bitmap's last row directly, outside the palette
                // and its filter.
                if (ColorCheckUtil.isValid(color)) {
                    return color;
                }

                // 获取底部左侧位置像素
                color = bitmap.getPixel(0, effectiveHeight - 1);
                if (ColorCheckUtil.isValid(color)) {
                    return color;
                }

                // 获取底部右侧位置像素
                color = bitmap.getPixel(effectiveWidth - 1, effectiveHeight - 1);
                if (ColorCheckUtil.isValid(color)) {
                    return color;
                }
            }
        } catch (Exception e) {
            DebugConfig.logError("BitmapUtils", e);
        }
        return defaultColor;
    }

    // 读取对应的背景
    public static Bitmap loadBlurredBitmap(String path, int sampleSize) {
        try {
            Application context = AppContext.getInstance().getContext();
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int screenHeight = ScreenUtil.getScreenHeight(context);
            // A sampleSize of 0 or less keeps the full screen size.
            if (sampleSize > 0) {
                // 按模糊程度缩小宽度，至少80，并取40的倍数
                float scaleR = 40;
                // For a 1080x2340 screen and sampleSize 10, this gives 1080 - 216 = 864, rounded
                // down to 840, and the height becomes 840/1080*2340 = 1820. At sampleSize 50 or
                // more the width term drops to 0 or below, so the floor of 80 applies.
                int width = (int) Math.max(scaleR * 2, screenWidth - screenWidth * sampleSize / 50f);
                width = width / 40 * 40;
                // height按照图片比例缩放
                int height = (int) (width / (float) screenWidth * screenHeight);
                screenWidth = width;
                screenHeight = height;
            }
            ImageRequest request = new ImageRequest();
            request.config = Bitmap.Config.ARGB_8888;
            request.width = screenWidth;
            request.height = screenHeight;
            request.downsample = 1;
            String source = "file";
            // Remote URLs are read as files from their local cache path. Paths starting with skin
            // are read from assets, and any other path is treated as a file.
            if (path.startsWith("http")) {
                source = "file";
                path = UrlHelper.getCachePath(path);
            } else if (path.startsWith("skin")) {
                source = "assets";
            }
            request.source = source;
            request.uri = path;
            // Passing sampleSize as the radius ties blur strength to the shrink above; a value of
            // 0 leaves the image unblurred.
            request.transformation = new BlurTransformation(sampleSize);
            return ImageLoader.load(context, request, null, true);
        } catch (Exception e) {
            DebugConfig.logError("BitmapUtils", e);
        }
        return null;
    }

    /**
     * 设置模糊效果.
     */
    public static class BlurTransformation extends BaseTransformation {

        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String cacheKey() {
            // The radius is part of the key, so images blurred at different strengths are cached
            // separately.
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, ImageRequest request) {
            // The base transformation runs first, and its result, not the original input, is what
            // gets blurred.
            bitmap = super.transform(bitmap, request);
            Bitmap blurred = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                // A radius of 0 or less returns the base result as is. A null or recycled bitmap
                // skips this block and yields null.
                if (radius <= 0) return bitmap;
                Bitmap.Config config = bitmap.getConfig();
                // Bitmap.getConfig can return null for some formats, so ARGB_8888 is used for the
                // StackBlur output in that case.
                if (config == null) config = Bitmap.Config.ARGB_8888;
                // RenderScript is tried only from API 18 and for radii under 25. Otherwise, or
                // when it throws or returns null, the software StackBlur is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && radius < 25) {
                    try {
                        blurred = RsBlur.blur(AppContext.getInstance().getContext(), bitmap, radius);
                    } catch (RSRuntimeException e) {
                        if (DebugConfig.DEBUG)
                            e.printStackTrace();
                    }

                }
                if (blurred == null) {
                    blurred = StackBlur.blur(bitmap, radius, false, config);
                }
            }
            return blurred;
        }
    }

}
