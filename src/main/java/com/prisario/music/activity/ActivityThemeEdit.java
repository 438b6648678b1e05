/*
 * Lets the user tune a picture theme's mask alpha, blur and secondary colour, with a live preview
 * in a hosted MainFragment and MainControlFragment. initView picks the theme to edit: either the
 * one stored under "EditTheme" by start, or the current theme. It keeps the object derived from
 * that choice in the theme field, and every control callback writes to that field. Alpha and
 * colour changes reapply the skin at once, while blur changes and reset go through reloadData.
 * That reload's result from loadInBackground, a blurred bitmap plus two palette colours, reaches
 * onLoadFinished and is then applied. completeEdit calls onBackPressed and makes the edited theme
 * current once theme.init finishes on a background thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.ColorSelectorView;
import com.lb.library.AndroidUtil;

import data.BackgroundExecutor;

import app.fragment.MainControlFragment;
import app.fragment.MainFragment;

import androidx.palette.graphics.Palette;

import skin.SkinConfig;
import skin.ThemeManager;

import task.TaskCenter;

import app.theme.PictureColorTheme;
import app.theme.SkinStore;
import app.theme.BitmapUtils;

import util.PrefUtil;
import utils.StatusBarUtil;

public class ActivityThemeEdit extends BaseActivity implements ColorSelectorView.OnColorChangedListener, View.OnClickListener {

    private ColorSelectorView colorSelector;
    private PictureColorTheme theme;

    /**
     * Passes the theme through PrefUtil under the "EditTheme" key rather than through the Intent;
     * initView reads it back with the same key.
     */
    public static void start(Context context, PictureColorTheme theme) {
        PrefUtil.put("EditTheme", theme);
        AndroidUtil.start(context, ActivityThemeEdit.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_edit;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        PictureColorTheme editTheme = (PictureColorTheme) PrefUtil.get("EditTheme", true);
        PictureColorTheme currentTheme = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        // A missing theme, or one equal to the current theme, means the current theme is edited as
        // it is; any other theme starts with its secondary colour reset to its primary colour.
        if (editTheme == null || editTheme.equals(currentTheme)) {
            editTheme = currentTheme;
        } else {
            editTheme.setSecondaryColor(editTheme.getPrimaryColor());
        }
        // The theme field is what every callback below edits; ThemeManager's current theme is only
        // replaced in completeEdit.
        theme = editTheme.copyOfType(editTheme.isNotPreset() ? 2 : 1, true);

        colorSelector = contentView.findViewById(R.id.color_bottom);
        colorSelector.setOnColorChangedListener(this);
        // Seeds the selector with the starting values so its controls match the theme before any
        // callback fires.
        colorSelector.setSkinAlpha(editTheme.getMaskAlpha());
        colorSelector.setSkinBlur(editTheme.getSampleSize());
        contentView.findViewById(R.id.color_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.color_complete).setOnClickListener(this);
        contentView.findViewById(R.id.color_reset).setOnClickListener(this);
        // consumeTouch returns true for every event, so touches that reach the root view are
        // marked handled there.
        contentView.setOnTouchListener((view, event) -> consumeTouch(view, event));

        // On recreation the FragmentManager restores these fragments. applySkin finds them by the
        // same simple-name tags.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.color_body_container, new MainFragment(), MainFragment.class.getSimpleName())
                    .replace(R.id.color_bottom_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commit();
        }
        // Starts the first bitmap load. Until onLoadFinished gets a non-null result the theme has
        // no bitmap, so onBlurChanged only stores values.
        reloadData(null);
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object type, View child) {
        // For picture themes the root view gets a fixed colour, a faint black layer composited
        // over white; other types and views fall through to BaseActivity.
        if ("activityBackgroundColor".equals(type) && skinConfig.isPictureTheme()) {
            if (child == rootView) {
                child.setBackgroundColor(ColorUtils.compositeColors(0x1a000000, Color.WHITE));
                return true;
            }
        }
        return super.applySkin(skinConfig, type, child);
    }

    @Override
    public void onAlphaChanged(int alpha) {
        // Alpha needs no bitmap reload, so the change is applied to the preview immediately.
        theme.setMaskAlpha(alpha);
        applySkin(theme);
    }

    @Override
    protected void onLoadFinished(Object type, Object data) {
        // A null result means loadInBackground got no bitmap, so the theme and the selector keep
        // their previous state.
        if (data == null) {
            return;
        }
        ThemeBitmapHolder info = (ThemeBitmapHolder) data;
        theme.setBitmap(info.bitmap);
        // colors[0] comes from the dominant swatch and colors[1] from the vibrant one;
        // loadInBackground darkens the second when the two match.
        colorSelector.setExtraColors(info.colors[0], info.colors[1]);
        applySkin(theme);
    }

    @Override
    public void onBlurChanged(final int blur) {
        // With no bitmap yet, or when isNotPreset() is false, only the value is stored and nothing
        // is reloaded. Otherwise the reload runs 200 ms later under the "updateBlur" key that
        // onDestroy cancels.
        if (theme.getBitmap() == null || !theme.isNotPreset()) {
            theme.setSampleSize(blur);
            return;
        }

        TaskCenter.postDelayed("updateBlur", new Runnable() {

            @Override
            public void run() {
                theme.setSampleSize(blur);
                reloadData(null);

            }
        }, 200);
    }

    @Override
    public void onColorChanged(int color) {
        // Like alpha, a secondary colour change only needs a re-skin, not a reload.
        theme.setSecondaryColor(color);
        applySkin(theme);
    }


    @Override
    protected ThemeBitmapHolder loadInBackground(Object id) {
        // Reads the theme's image name and its current sample size, so a blur change must be
        // stored in theme before reloadData runs, as onBlurChanged and the reset branch both do.
        Bitmap bitmap = BitmapUtils.loadBlurredBitmap(theme.getImageName(), theme.getSampleSize());
        if (bitmap == null) {
            return null;
        }
        Palette palette = Palette.from(bitmap).generate();
        int[] colors = new int[2];
        // Each palette colour is forced to saturation 0.9 and lightness 0.8; a result that is then
        // near white falls back to the value passed as the palette default.
        colors[0] = adjustPaletteColor(palette.getDominantColor(SkinStore.defaultColor));
        if (isNearWhite(colors[0])) {
            colors[0] = SkinStore.defaultColor;
        }
        colors[1] = adjustPaletteColor(palette.getVibrantColor(0xff269cfc));
        if (isNearWhite(colors[1])) {
            colors[1] = 0xff269cfc;
        }
        // When both slots end up equal, the second is darkened by compositing a faint black layer
        // over it, so the selector offers two distinct extra colours.
        if (colors[1] == colors[0]) {
            colors[1] = ColorUtils.compositeColors(0x0d000000, colors[0]);
        }

        ThemeBitmapHolder result = new ThemeBitmapHolder();
        result.bitmap = bitmap;
        result.colors = colors;
        return result;
    }

    /**
     * 保留色相，固定饱和度和亮度
     */
    private int adjustPaletteColor(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Example: pure red has hue 0, so the result is HSL(0, 0.9, 0.8), which converts to about
        // 0xfffa9e9e.
        hsl[1] = 0.9f;
        hsl[2] = 0.8f;
        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * True only when all three channels are at least 0xee; alpha is ignored. Example: 0xfff0f0f0
     * is near white, but 0xfff0edf0 is not, because its green value 0xed is below 0xee.
     */
    private boolean isNearWhite(int color) {
        return Color.red(color) >= 0xee && Color.green(color) >= 0xee && Color.blue(color) >= 0xee;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.color_cancel) {
            onBackPressed();
        } else if (v.getId() == R.id.color_reset) {
            // Reset restores sample size 0, mask alpha 51 and the default secondary color. A blur
            // change needs a bitmap reload, and onLoadFinished then applies the theme, so applySkin
            // only runs directly when the blur was already 0.
            boolean isBlurUpdate = false;
            boolean isNormalUpdate = false;
            if (theme.getSampleSize() != 0) {
                theme.setSampleSize(0);
                colorSelector.setSkinBlur(theme.getSampleSize());
                isBlurUpdate = isNormalUpdate = true;
            }
            if (theme.getMaskAlpha() != 51) {
                theme.setMaskAlpha(51);
                colorSelector.setSkinAlpha(theme.getMaskAlpha());
                isNormalUpdate = true;
            }
            // Restores the same state initView gives a non-current theme: secondary colour equal
            // to primary.
            if (theme.getSecondaryColor() != theme.getPrimaryColor()) {
                theme.setSecondaryColor(theme.getPrimaryColor());
                isNormalUpdate = true;
            }
            if (isBlurUpdate) {
                TaskCenter.postDelayed("updateBlur", new Runnable() {

                    @Override
                    public void run() {
                        reloadData(null);
                    }
                }, 200);
            } else if (isNormalUpdate) {
                applySkin(theme);
            }
        } else if (v.getId() == R.id.color_complete) {
            completeEdit();
        }
    }

    private void completeEdit() {
        // onBackPressed runs first, so the screen starts closing before the theme is applied.
        onBackPressed();
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // theme.init runs on BackgroundExecutor. Only after it returns does the UI thread
                // make the theme current and set the store's accent colour to the theme's
                // secondary colour.
                theme.init(ActivityThemeEdit.this);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ThemeManager.getInstance().setCurrentTheme(theme);
                        ((SkinStore) ThemeManager.getInstance().getSkinStore()).setAccentColor(theme.getSecondaryColor());
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes any pending delayed reload, so none calls reloadData after this activity is
        // destroyed.
        TaskCenter.cancel("updateBlur");
        super.onDestroy();
    }

    @Override
    public void applySkin(SkinConfig skinConfig) {
        // BaseActivity always applies the edited theme, not the incoming config; the incoming
        // config only styles the colour selector.
        super.applySkin(theme);
        colorSelector.setColorTheme(skinConfig);
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are found by the tags used in initView. The transaction there commits
        // asynchronously, so either fragment may still be null and is then skipped.
        MainFragment mainFragment = (MainFragment) fm.findFragmentByTag(MainFragment.class.getSimpleName());
        if (mainFragment != null) {
            mainFragment.dispatchEvent(theme);
        }
        MainControlFragment mainControlFragment = (MainControlFragment) fm.findFragmentByTag(MainControlFragment.class.getSimpleName());
        if (mainControlFragment != null) {
            mainControlFragment.onThemeChanged(theme);
        }
    }

    private static boolean consumeTouch(View child, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Carries the blurred bitmap and its two derived colours from loadInBackground to
     * onLoadFinished.
     */
    private static final class ThemeBitmapHolder {
        private Bitmap bitmap;
        private int[] colors;
    }
}
