/*
 * Applies a PictureColorTheme's colours and drawables to one view, chosen by a string tag that
 * names the view's role. applySkin is the SkinListener entry point: it casts the SkinConfig and
 * passes it to the static applyTheme. applyTheme compares the tag with each known value in turn
 * and styles the view according to its runtime class. Most branches use the theme's secondary
 * colour as the accent and fixed translucent whites for inactive parts. An unknown tag, or a view
 * whose class a branch does not handle, is left unchanged.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CircleProgressView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.video.view.PatternLockView;

import util.ColorStateUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtil;

import skin.SkinConfig;
import skin.SkinListener;

public class ViewThemer implements SkinListener {
    /**
     * Within a branch, a view that passes more than one instanceof check takes the first one, so
     * the specific widget classes are tested before ImageView and TextView. A null tag matches no
     * branch.
     */
    public static void applyTheme(View view, PictureColorTheme theme, Object tag) {
        if ("activityBackgroundColor".equals(tag)) {
            ViewUtil.setBackground(view, theme.getBackgroundDrawable());
        } else if ("activityBlurBackground".equals(tag)) {
            ViewUtil.setBackground(view, theme.getDialogDrawable());
        } else if ("themeColor".equals(tag)) {
            // LightingColorFilter multiplies each pixel's RGB by the secondary colour and adds 1,
            // so white icon pixels take roughly the accent while black stays black.
            if (view instanceof CustomFloatingActionButton) {
                ((com.prisario.libfloatingbutton.FloatingActionButton) view).setNormalColor(theme.getSecondaryColor());
                ((com.prisario.libfloatingbutton.FloatingActionButton) view).setPressedColor(theme.getSecondaryColor());
            } else if (view instanceof CustomFloatingActionButton2) {
                ((com.google.android.material.floatingactionbutton.FloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(theme.getSecondaryColor()));
                ((com.google.android.material.floatingactionbutton.FloatingActionButton) view).setRippleColor(0x33ffffff);
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(theme.getSecondaryColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.getSecondaryColor(), 1));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryColor());
            }
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createCheckStateList(0xffdedede, theme.getSecondaryColor(), 0x33ffffff));
            } else if (view instanceof SwitchCompat) {
                SwitchCompat switchCompat = (SwitchCompat) view;
                DrawableCompat.setTintList(switchCompat.getThumbDrawable(), ColorStateUtil.createSelectedStateList(0xffd0d0d0, theme.getSecondaryColor()));
                // The track uses the accent at alpha 77 of 255, a fainter version of the thumb's
                // checked colour.
                DrawableCompat.setTintList(switchCompat.getTrackDrawable(), ColorStateUtil.createSelectedStateList(0x4dd0d0d0, ColorUtils.setAlphaComponent(theme.getSecondaryColor(), 77)));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                // The checkbox label is a fixed translucent white and does not follow the theme.
                checkBox.setTextColor(0x80ffffff);
                CompoundButtonCompat.setButtonTintList(checkBox, ColorStateUtil.createCheckStateList(0xffdedede, theme.getSecondaryColor(), 0xff999999));
            }
        } else if ("graySelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectedStateList(0xff999999, theme.getSecondaryColor()));
            }
        } else if ("checkBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createCheckStateList(0xffdedede, theme.getSecondaryColor(), 0xff333333));
            }
        } else if ("lyricView".equals(tag)) {
            // nothing to apply
        } else if ("tabLayout".equals(tag)) {
            // Unselected tabs are white, and the selected tab and its indicator take the accent.
            if (view instanceof TabLayout) {
                ((TabLayout) view).setTabTextColors(Color.WHITE, theme.getSecondaryColor());
                ((TabLayout) view).setSelectedTabIndicatorColor(theme.getSecondaryColor());
            }
        } else if ("seekBar".equals(tag)) {
            // This SeekBar is the imported view class. A platform android.widget.SeekBar is not
            // this type and, being a ProgressBar, takes the next branch, so its thumb is not
            // recoloured.
            if (view instanceof SeekBar) {
                ((SeekBar) view).setThumbColor(theme.getSecondaryColor());
                ((SeekBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(0x33ffffff, theme.getSecondaryColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtil.createProgressDrawable(0x26ffffff, theme.getSecondaryColor(), 4));
            } else if (view instanceof CircleProgressView) {
                ((CircleProgressView) view).setBackgroundColor(0x3dffffff);
                ((CircleProgressView) view).setProgressColor(theme.getSecondaryColor());
            }
        } else if ("recyclerDividerColor".equals(tag)) {
            view.setBackgroundColor(0x0affffff);
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(theme.getSecondaryColor(), 0x8affffff);
                // If the view has no background, the method returns. Otherwise the existing
                // background gets a multiply filter of white at alpha 13 and is set back on the
                // view.
                Drawable drawable = view.getBackground();
                if (drawable == null) {
                    return;
                }
                drawable.setColorFilter(new LightingColorFilter(ColorUtils.setAlphaComponent(Color.WHITE, 13), 1));
                ViewUtil.setBackground(view, drawable);
            }
            return;
        } else if ("lockview".equals(tag)) {
            if (view instanceof PatternLockView) {
                ((PatternLockView) view).setDefaultColor(0x80ffffff);
                ((PatternLockView) view).setColors(theme.getSecondaryColor(), theme.getSecondaryColor());
                ((PatternLockView) view).setLineColor(theme.getSecondaryColor());
            }
            return;
        } else if ("itemBackground".equals(tag)) {
            // The selector is transparent in one state and the theme border colour in the other.
            ViewUtil.setBackground(view, DrawableUtil.createSelector(Color.TRANSPARENT, theme.getBorderColor()));
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getTextColor()));
            }
        } else if ("scanButton".equals(tag)) {
            // The view must be a TextView, or the cast below throws ClassCastException. The 4dp
            // corner radius and 1.5dp stroke are converted to pixels for the view's density.
            ViewUtil.setBackground(view, DrawableUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 4), DensityUtil.dp2px(view.getContext(), 1.5f), theme.getBorderColor(), theme.getSecondaryColor()));
            ((TextView) view).setTextColor(theme.getTextColor());
        } else if ("emptyButton2".equals(tag)) {
            ((TextView) view).setTextColor(theme.getSecondaryColor());
            // Same rounded outline as scanButton, but with a 1dp stroke and accent text; the view
            // again must be a TextView.
            ViewUtil.setBackground(view, DrawableUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 4), DensityUtil.dp2px(view.getContext(), 1), theme.getBorderColor(), theme.getSecondaryColor()));
        } else if ("loadingProgressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                // A bar without an indeterminate drawable is left as it is.
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (drawable == null) {
                    return;
                }
                // PictureColorTheme.isLightTheme always returns false, so with that class the
                // spinner is tinted white.
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(theme.isLightTheme() ? Color.BLACK : Color.WHITE));
            }
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryTextColor());
            }
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
                // Only clickable icons get the pressed-state selector; other icons keep their
                // current background.
                if (view.hasOnClickListeners()) {
                    ViewUtil.setBackground(view, DrawableUtil.createSelector(Color.TRANSPARENT, theme.getBorderColor()));
                }
            } else {
                // A view that is neither a TextView nor an ImageView gets the text colour as a
                // flat background.
                view.setBackgroundColor(theme.getTextColor());
            }
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTextColor());
            } else {
                view.setBackgroundColor(theme.getTextColor());
            }
        }
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Throws ClassCastException when the SkinConfig is not a PictureColorTheme. It returns
        // true for every tag, including tags applyTheme ignores.
        applyTheme(view, (PictureColorTheme) skinConfig, tag);
        return true;
    }
}
