/*
 * Lets the user pick a theme color, opacity and blur in a two-page flipper. The first page shows
 * presetColors as swatches beside the alpha and blur seek bars. The last swatch is drawn as a hue
 * wheel and flips to the second page, where a hue bar feeds its hue into a value bar whose color
 * becomes the custom color. Slot 0 holds that custom color, read from and written back to the skin
 * store, and slots 1 and 2 come from setExtraColors. selectedColor, set by setColorTheme or the
 * picker, decides which swatch shows its mark, and user changes are reported through
 * OnColorChangedListener.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import app.theme.SkinStore;

import com.prisario.music.view.SeekBar;

import util.AppContext;
import util.DensityUtil;
import util.DrawableUtil;

import skin.SkinConfig;
import skin.ThemeManager;

public class ColorSelectorView extends ViewFlipper implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public static final int almostWhite = Color.rgb(255, 255, 254);

    /**
     * Slot 0 is the custom color and is replaced in the constructor, and setExtraColors can
     * replace slots 1 and 2. The last slot is drawn as a hue wheel that opens the picker page
     * instead of being used as a color.
     */
    private final int[] presetColors = new int[]{0, 0xFFE62F16, 0xFFFFCD2D,
            0xFFE62F17, 0xFFFF9800, 0xFFFFDA44, 0xFF90CA0A, 0xFF1A9EF1, 0xFFFF5A5F,
            0xFF3B5998, 0xFFFF6699, 0xFF00CB00, 0xFFFF5B33, 0xFF5783B3, 0xFF000000, almostWhite};
    private final RecyclerView colorRecycler;
    private ColorAdapter adapter;
    private OnColorChangedListener colorChangedListener;
    private HueSeekBar hueSeekBar;
    private SVSeekBar valueSeekBar;
    private int selectedColor;
    private SkinStore themeConfig;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewFlipper.inflate(getContext(), R.layout.layout_color_selector, this);
        colorRecycler = findViewById(R.id.theme_color_recycler);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        colorRecycler.scrollToPosition(0);
        themeConfig = (SkinStore) ThemeManager.getInstance().getSkinStore();
        // Seeds slot 0 with the stored custom color before the adapter first binds.
        presetColors[0] = themeConfig.getCustomColor();
        adapter = new ColorAdapter(LayoutInflater.from(getContext()));
        colorRecycler.setAdapter(adapter);
        ImageView backView = findViewById(R.id.bar_back);
        backView.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
        backView.setOnClickListener(this);

        alphaSeekBar = findViewById(R.id.theme_seek_alpha);
        blurSeekBar = findViewById(R.id.theme_seek_blur);
        // Alpha progress runs from 0 to 255 and blur from 0 to 50; both values go to the listener
        // unchanged.
        alphaSeekBar.setMax(255);
        blurSeekBar.setMax(50);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);

        hueSeekBar = findViewById(R.id.HueSeekBar);
        valueSeekBar = findViewById(R.id.SaturationSeekBar);
        hueSeekBar.setOnSeekBarChangeListener(this);
        valueSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Track for the alpha and blur bars: a fixed translucent background, with progress drawn in
     * the skin's secondary color and 8 dp corners.
     */
    private Drawable createSeekBarTrack(SkinConfig skin) {
        int corner = DensityUtil.dp2px(AppContext.getInstance().getContext(), 8);
        return DrawableUtil.createProgressDrawable(0x29FFFFFF, skin.getSecondaryColor(), corner);
    }

    /**
     * Slides back from the picker to the swatch page, and does nothing when page 0 is already
     * showing.
     */
    private void showPreviousPage() {
        if (getDisplayedChild() != 0) {
            setOutAnimation(getContext(), R.anim.right_out);
            setInAnimation(getContext(), R.anim.left_in);
            showPrevious();
        }
    }

    /**
     * Writes the picked color into slot 0, redraws only that swatch and saves it to the skin
     * store, so the constructor reads it back the next time the view is built.
     */
    private void setCustomColor(int color) {
        presetColors[0] = color;
        adapter.notifyItemChanged(0);
        themeConfig.setCustomColor(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every progress change, whether from the user or not, so the value bar's hue and
        // gradient always follow the hue bar before its color is read below.
        if (seekBar == hueSeekBar) {
            valueSeekBar.setHue(hueSeekBar.getHue());
        }

        // Only user drags are reported. Any bar other than alpha and blur, that is the hue or the
        // value bar, yields the value bar's color at the current hue, which becomes both the
        // custom color and the selection.
        if (fromUser) {
            if (seekBar == alphaSeekBar) {
                if (colorChangedListener != null) {
                    colorChangedListener.onAlphaChanged(progress);
                }
            } else if (seekBar == blurSeekBar) {
                if (colorChangedListener != null) {
                    colorChangedListener.onBlurChanged(progress);
                }
            } else {
                selectedColor = valueSeekBar.getColor();
                setCustomColor(selectedColor);
                if (colorChangedListener != null) {
                    colorChangedListener.onColorChanged(selectedColor);
                }
            }
        }
    }

    /**
     * Replaces slots 1 and 2 and rebinds every swatch.
     */
    public void setExtraColors(int colorOne, int colorTwo) {
        presetColors[1] = colorOne;
        presetColors[2] = colorTwo;
        adapter.notifyDataSetChanged();
    }

    /**
     * Seeds both picker bars from selectedColor before sliding in from the right: the hue bar
     * takes its hue and the value bar its brightness, so the picker opens on the current color as
     * closely as their step sizes allow.
     */
    public void showNextPage() {
        if (getDisplayedChild() != 1) {
            hueSeekBar.setColor(selectedColor);
            valueSeekBar.setColor(selectedColor);
            setOutAnimation(getContext(), R.anim.left_out);
            setInAnimation(getContext(), R.anim.right_in);
            showNext();
        }
    }

    public int getSkinAlpha() {
        return alphaSeekBar.getProgress();
    }

    public int getSkinBlur() {
        return blurSeekBar.getProgress();
    }

    @Override
    public void onClick(View v) {
        if (R.id.bar_back == v.getId()) {
            showPreviousPage();
        }
    }

    public void setAlphaEnable(boolean enabled) {
        alphaSeekBar.setEnabled(enabled);
    }

    public void setBlurEnable(boolean enabled) {
        blurSeekBar.setEnabled(enabled);
    }

    /**
     * The skin's secondary color becomes the selection, both tracks are rebuilt in it, and alpha
     * and blur are disabled in night mode.
     */
    public void setColorTheme(SkinConfig skin) {
        selectedColor = skin.getSecondaryColor();
        alphaSeekBar.setProgressDrawable(createSeekBarTrack(skin));
        blurSeekBar.setProgressDrawable(createSeekBarTrack(skin));
        adapter.notifyDataSetChanged();
        setAlphaEnable(!skin.isNightMode());
        setBlurEnable(!skin.isNightMode());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public void setSkinAlpha(int alpha) {
        alphaSeekBar.setProgress(alpha);
    }

    public void setSkinBlur(int blur) {
        blurSeekBar.setProgress(blur);
    }

    public interface OnColorChangedListener {
        void onAlphaChanged(int alpha);

        void onBlurChanged(int blur);

        void onColorChanged(int color);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int colorValue;
        ImageView colorImage;
        ImageView selectedMark;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorImage = itemView.findViewById(R.id.color_image);
            this.selectedMark = itemView.findViewById(R.id.color_select);
            itemView.setOnClickListener(this);
        }

        /**
         * The last position opens the picker. Any other position reports its bound color without
         * changing selectedColor, so the mark moves only when setColorTheme or the picker changes
         * it.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == presetColors.length - 1) {
                showNextPage();
            } else if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(colorValue);
            }
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private LayoutInflater inflater;

        ColorAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private Drawable createSolidDrawable(int color) {
            int[] colors = new int[]{color, color};

            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 8));
            return drawable;
        }

        /**
         * Builds 24 hues in 15-degree steps from 15 to 360, the last wrapping to 0, at saturation
         * 0.85 and value 0.95, drawn as a sweep so the swatch looks like a color wheel.
         */
        private Drawable createHueGradientDrawable() {
            int ncolors = 24;

            int[] colors = new int[ncolors];
            float step = 360.0f / (ncolors);
            float[] hsv = new float[]{0, 0.85f, 0.95f};

            for (int i = 0; i < ncolors; ++i) {
                hsv[0] = ((i + 1) * step) % 360;
                colors[i] = Color.HSVToColor(hsv);
            }

            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 8));
            drawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);

            return drawable;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // The last slot ignores its stored color when drawing, but that color is still
            // compared with selectedColor for the mark.
            int color = presetColors[position];
            if (position == presetColors.length - 1) {
                holder.colorImage.setImageDrawable(createHueGradientDrawable());
            } else {
                holder.colorImage.setImageDrawable(createSolidDrawable(color));
            }
            holder.selectedMark.setVisibility(color == selectedColor ? View.VISIBLE : View.GONE);
            holder.colorValue = color;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(inflater.inflate(R.layout.fragment_color_theme_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return presetColors.length;
        }
    }
}
