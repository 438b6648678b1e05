/*
 * Describes a dark theme whose background is a blurred picture, named by imageName and imagePath,
 * with a black mask of alpha maskAlpha drawn over it. init loads two blurred bitmaps, one for
 * screen backgrounds and one for dialogs, and takes dominantColor from the dialog bitmap. The
 * drawable getters wrap those bitmaps in ScaledBitmapDrawable, and fall back to a flat colour
 * while a bitmap is missing. copyOfType is the one copy path: subclasses choose their concrete
 * type there and override it to add their own fields. loadInto and createPresetDrawable draw
 * thumbnails and need no loaded bitmap.
 */
package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import audio.mp3player.music.player.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import util.AppContext;
import util.ColorCheckUtil;
import util.DebugConfig;
import util.MusicUtils;

import skin.ThemeBase;

import artwork.AlbumArtUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import net.UrlHelper;

import androidx.appcompat.content.res.AppCompatResources;

public class PictureColorTheme extends ThemeBase {
    protected String imageName;
    protected String imagePath;
    protected int mode;
    protected int primaryColor;
    protected int secondaryColor;
    /**
     * Alpha of the black overlay on backgrounds, from 0 to 255. The default of 51 is one fifth of
     * full alpha, and 0 turns the overlay off.
     */
    protected int maskAlpha = 51;
    /**
     * Passed to BitmapUtils.loadBlurredBitmap when the main bitmap is loaded; the dialog bitmap
     * uses a fixed 180 instead.
     */
    protected int sampleSize = 0;
    /**
     * Starts as white. loadBitmaps replaces it with a colour taken from the dialog bitmap, and
     * GradientColorTheme.init replaces it with a blend of its two colours.
     */
    protected int dominantColor = Color.WHITE;

    /**
     * Both bitmaps stay null until loadBitmaps or setBitmap runs, and the drawable getters draw a
     * flat colour while they are null.
     */
    private Bitmap bitmap;
    private Bitmap dialogBitmap;

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public boolean init(Context context) {
        return loadBitmaps(context);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // Each call wraps the same bitmap in a new drawable and passes the mask colour as its
        // tint.
        return bitmap != null ? new ScaledBitmapDrawable(bitmap, Color.argb(maskAlpha, 0, 0, 0)) : new ColorDrawable(0xff262626);
    }

    @Override
    public boolean hasBlur() {
        return true;
    }

    @Override
    public int getSeekColor() {
        return 0x26ffffff;
    }

    @Override
    public int getType() {
        return 2;
    }

    public PictureColorTheme copyOfType(int type, boolean needBitmap) {
        // Type 99 yields NightColorTheme, type 1 GradientColorTheme, and any other value
        // PictureColorTheme. Subclass fields are not copied here; subclass overrides copy them.
        PictureColorTheme copy = type == 99 ? new NightColorTheme() : (type == 1 ? new GradientColorTheme() : new PictureColorTheme());
        copy.primaryColor = this.primaryColor;
        copy.secondaryColor = this.secondaryColor;
        copy.mode = this.mode;
        copy.imagePath = this.imagePath;
        copy.imageName = this.imageName;
        copy.maskAlpha = this.maskAlpha;
        copy.sampleSize = this.sampleSize;
        copy.dominantColor = this.dominantColor;
        // Without needBitmap the copy gets null bitmaps and must run init to load its own, because
        // loadBitmaps only fills null fields. With needBitmap, both themes hold the same Bitmap
        // objects.
        if (needBitmap) {
            copy.bitmap = this.bitmap;
            copy.dialogBitmap = this.dialogBitmap;
        }
        return copy;
    }

    public PictureColorTheme copy(boolean needBitmap) {
        // getType is virtual, so a copy of a subclass keeps the subclass's concrete type.
        return this.copyOfType(this.getType(), needBitmap);
    }

    public Drawable getDialogDrawable() {
        return dialogBitmap != null ? new ScaledBitmapDrawable(dialogBitmap, Color.argb(maskAlpha, 0, 0, 0)) : new ColorDrawable(0xff262626);
    }

    public int getMaskAlpha() {
        return this.maskAlpha;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getSampleSize() {
        return this.sampleSize;
    }

    public int getMode() {
        return this.mode;
    }

    public String getImageName() {
        return this.imageName;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public Drawable createPresetDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Mode 1 and any image path not listed below use the first preset colour pair. Each listed
        // built-in picture gets its own fixed three-stop gradient, matched by the exact path
        // string.
        if (mode == 1) {
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            gradientDrawable.setColors(new int[]{SkinStore.presetColors[0][0], SkinStore.presetColors[0][1]});
        } else {
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            if ("skin/res/bg_001.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-14933439, -12764043, -5345668});
            } else if ("skin/res/bg_002.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-10588662, -7432427, -3749284});
            } else if ("skin/thumb/bg_003.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-14534822, -11512446, -4353901});
            } else if ("skin/thumb/bg_004.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-5807056, -4425677, -2580923});
            } else if ("skin/thumb/bg_005.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-16776180, -15915455, -5209004});
            } else if ("skin/thumb/bg_006.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-11915119, -8626508, -3368022});
            } else if ("skin/thumb/bg_007.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-16774383, -16047325, -14855877});
            } else if ("skin/thumb/bg_008.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-16772334, -13488597, -3257800});
            } else if ("skin/thumb/bg_009.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-43668, -39025, -27717});
            } else if ("skin/thumb/bg_010.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-16445161, -14726314, -496025});
            } else if ("skin/thumb/bg_011.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-16773606, -15650999, -10845279});
            } else if ("skin/thumb/bg_012.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-14277595, -10396071, -3039378});
            } else if ("skin/thumb/bg_013.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-10576557, -11958205, -12943040});
            } else if ("skin/thumb/bg_014.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-16313307, -13742995, -10649184});
            } else if ("skin/thumb/bg_015.webp".equals(this.imagePath)) {
                gradientDrawable.setColors(new int[]{-3652829, -1479338, -1207225});
            } else {
                gradientDrawable.setColors(new int[]{SkinStore.presetColors[0][0], SkinStore.presetColors[0][1]});
            }
        }
        return gradientDrawable;
    }

    public boolean loadBitmaps(Context context) {
        // Each bitmap is loaded only when it is null, so calling init again reuses bitmaps already
        // present, including those shared through copy(true).
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBlurredBitmap(imageName, sampleSize);
        }
        if (dialogBitmap == null) {
            dialogBitmap = BitmapUtils.loadBlurredBitmap(imageName, 180);
            // dominantColor is recomputed only when the dialog bitmap is loaded, and falls back to
            // white when no colour is found.
            dominantColor = BitmapUtils.findDominantColor(dialogBitmap, Color.WHITE);
        }
        if (DebugConfig.DEBUG) {
            Log.e("PictureColorTheme", "initAsync mBitmap: " + bitmap + " mDialogBitmap:" + dialogBitmap);
        }
        // Success depends only on the main bitmap; a missing dialog bitmap still gives true.
        return bitmap != null;
    }

    public boolean isNotPreset() {
        return mode != 3;
    }

    public void loadInto(ImageView imageView, int radius) {
        // The load is skipped when AlbumArtUtils reports that the view's context is destroyed.
        if (AlbumArtUtils.isDestroyed(imageView.getContext())) return;
        String path;
        // imagePath is used unless it is empty or the literal text "null"; in those cases
        // imageName is used.
        if (!TextUtils.isEmpty(this.imagePath) && !"null".equals(this.imagePath)) {
            path = this.imagePath;
        } else {
            path = this.imageName;
        }
        if (path != null) {
            // Remote paths go through UrlHelper.resolve, and paths under skin are asset files, so
            // skin/res/bg_001.webp becomes /android_asset/skin/res/bg_001.webp. Any other path
            // goes to Glide unchanged.
            if (path.startsWith("http")) {
                path = UrlHelper.resolve(path);
            } else if (path.startsWith("skin")) {
                path = "/android_asset/" + path;
            }
        }
        // The same drawable serves as both placeholder and error image, and dontAnimate drops
        // Glide's fade when the image arrives.
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView.getContext()).load(path).placeholder(R.drawable.default_pic_v);
        requestBuilder = requestBuilder.error(R.drawable.default_pic_v);
        if (radius > 0) requestBuilder = requestBuilder.transform(new RoundedCorners(radius));
        requestBuilder = requestBuilder.dontAnimate();
        requestBuilder.into(imageView);
    }

    @Override
    public int getBorderColor() {
        return 0x1affffff;
    }

    public void setMaskAlpha(int alpha) {
        this.maskAlpha = alpha;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Drawable getPopWhiteBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), R.drawable.pop_bg_white);
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PictureColorTheme)) return false;
        PictureColorTheme pictureColorTheme = (PictureColorTheme) other;
        // Only the other theme's isUnique is checked, so a unique theme on that side never
        // matches.
        if (pictureColorTheme.isUnique()) {
            return false;
        }
        // Equality uses only mode and imageName; colours, imagePath and the mask are not compared.
        return this.mode == pictureColorTheme.mode && MusicUtils.isSame(this.imageName, pictureColorTheme.imageName);
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public Drawable getPopupBackground() {
        return AppCompatResources.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg);
    }

    @Override
    public boolean isDark() {
        return true;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public int getDisabledColor() {
        return 0x80ffffff;
    }

    @Override
    public boolean hasDominantColor() {
        return ColorCheckUtil.isValid(dominantColor);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        // When ColorCheckUtil accepts dominantColor, it is returned as is. Otherwise a black layer
        // with alpha of at least 51 is composited over it: maskAlpha 0 still gives alpha 51, and
        // maskAlpha 120 gives 120.
        return ColorCheckUtil.isValid(dominantColor) ? dominantColor : ColorUtils.compositeColors(Color.argb(Math.max(51, maskAlpha), 0, 0, 0), dominantColor);
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int getSecondaryColor() {
        return secondaryColor;
    }

    @Override
    public Drawable getStatusBackground() {
        // The status bar follows getBackgroundColor, so it tracks dominantColor rather than the
        // picture.
        return new ColorDrawable(getBackgroundColor());
    }
}
