/*
 * Switches a RecyclerView between its content and an empty-state view inflated lazily from a
 * ViewStub, and runs a delayed loading spinner found beside the list. Callers set text, image,
 * button and flags before calling show, which inflates and configures the empty view only on its
 * first call. After that, those setters no longer change the inflated layout; only setTheme
 * re-skins it. show and showContent post the visibility swap to the RecyclerView. The empty layout
 * stays invisible until its size change arrives, when it is given a top margin and revealed.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.lb.library.configuration.ConfigurationLinearLayout;

import util.DebugConfig;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtil;

import callback.OnViewSizeChangeListener;

import skin.SkinConfig;
import skin.ThemeManager;

public class RecyclerEmptyModel implements OnViewSizeChangeListener {


    private int imageRes;
    private View.OnClickListener buttonClickListener;
    private String emptyButtonText;
    private boolean showButton;
    private boolean showExtraText;
    private String emptyText;
    /**
     * Extra top offset in pixels, added to the fixed 80dp offset in adjustEmptyLayoutPosition.
     */
    private int topOffset;

    private View emptyView;
    private ConfigurationLinearLayout emptyLayout;

    private SkinConfig theme;

    private ProgressBar loadingBar;
    private RecyclerView recyclerView;
    private ViewStub viewStub;

    /**
     * Posted with a delay by setLoading; it checks loadingBar again because setLoading(false) can
     * clear it.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }
    };

    public RecyclerEmptyModel(RecyclerView recyclerView, ViewStub viewStub) {
        this.recyclerView = recyclerView;
        this.viewStub = viewStub;
        // The spinner is looked up among the views of the list's parent. If the list has no parent
        // yet or the id is not found, no spinner is ever shown.
        View parent = (View) recyclerView.getParent();
        if (parent != null ) {
            loadingBar = parent.findViewById(R.id.loading_progress_bar);
            if (loadingBar != null) {
                Drawable drawable = loadingBar.getIndeterminateDrawable();
                if (drawable != null) {
                    // Tints the indeterminate drawable opaque white; SRC_ATOP keeps the drawable's
                    // shape and replaces its colour.
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(0xFFFFFFFF));
                }
            }
        }
    }

    /**
     * Styling callback for ThemeManager.applySkin. It picks the styling by view tag and returns
     * true for the two tags it handles and false for any other view.
     */
    private static boolean applyThemeToView(SkinConfig theme, Object tag, View view) {
        if ("emptyButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getSecondaryColor());
            TextViewCompat.setCompoundDrawableTintList((TextView) view, ColorStateList.valueOf(theme.getSecondaryColor()));
            // Pill background built from the 100dp and 1dp sizes, a translucent fill chosen by
            // whether the theme is light, and the secondary colour.
            ViewUtil.setBackground(view, DrawableUtil.createRoundRect(DensityUtil.dp2px(view.getContext(), 100f),
                    DensityUtil.dp2px(view.getContext(), 1f),
                    theme.isLightTheme() ? 0x1A000000 : 0x33FFFFFF, theme.getSecondaryColor()));
            return true;
        } else if ("empty_image".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorStateList.valueOf(theme.isLightTheme() ? 0x33000000 : 0x80ffffff));
            return true;
        }
        return false;
    }

    /**
     * Sets the top margin to half the height left after subtracting effectiveTop and the child. A
     * parent of 1000 px, effectiveTop of 200 px and child of 400 px give (1000 - 200 - 400) / 2 =
     * 200.
     */
    private void adjustEmptyLayoutPosition() {
        if (emptyLayout == null || emptyLayout.getParent() == null) {
            return;
        }
        int parentHeight = ((View) emptyLayout.getParent()).getHeight();
        int childHeight = emptyLayout.getHeight();

        int tabOffsetPx = DensityUtil.dp2px(emptyLayout.getContext(), 80f);
        int effectiveTop = topOffset + tabOffsetPx;
        // Clamped at 0 so a child taller than the remaining space does not get a negative margin.
        int center = Math.max(0, (parentHeight - effectiveTop - childHeight) / 2);
        // Nothing changes until the parent has a height. The 80dp term makes effectiveTop positive
        // unless topOffset is negative enough to cancel it.
        if (parentHeight > 0 && effectiveTop > 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyLayout.getLayoutParams();
            params.topMargin = center;
            // Under a FrameLayout the gravity is set to top and horizontal centre, so the margin
            // decides the vertical position.
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
            emptyLayout.setLayoutParams(params);
            // The layout, left INVISIBLE by show, becomes visible here and not before.
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewSizeChanged(View view, int w, int h) {
        if (DebugConfig.DEBUG) Log.i("RecyclerEmptyModel", "onViewSizeChanged width:" + w + " height:" + h);
        // Zero sizes are ignored; the adjustment is posted to run after this notification rather
        // than inside it.
        if (w > 0 && h > 0) {
            view.post(this::adjustEmptyLayoutPosition);
        }
    }

    public void showContent() {
        // Before the first show there is no empty view, so the list's visibility is left as it is.
        if (emptyView != null) {
            recyclerView.post(new Runnable() {
                public void run() {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setTheme(SkinConfig theme) {

        this.theme = theme;
        if (emptyView != null) {
            // Before the view exists, the theme is only stored, and show applies it.
            ThemeManager.getInstance().applySkin(emptyView, theme, RecyclerEmptyModel::applyThemeToView);
        }
    }
    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setButtonText(String text) {
        emptyButtonText = text;
    }
    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
    public void setEmptyText(String text) {
        emptyText = text;
    }

    /**
     * Each call cancels a pending reveal. Passing true shows the spinner after 1000 ms. Passing
     * false hides it and drops the reference, so every later call, including setLoading(true),
     * does nothing.
     */
    public void setLoading(boolean isLoading) {
        if (loadingBar != null) {
            loadingBar.removeCallbacks(showProgressRunnable);
            if (isLoading) {
                loadingBar.postDelayed(showProgressRunnable, 1000);
            } else {
                loadingBar.setVisibility(View.GONE);
                loadingBar = null;
            }
        }
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public void setShowExtraText(boolean showExtraText) {
        this.showExtraText = showExtraText;
    }

    public void show() {
        if (emptyView == null) {
            // A ViewStub can be inflated only once, so the result is kept and this block is
            // guarded by the null check.
            emptyView = viewStub.inflate();
            emptyLayout = emptyView.findViewById(R.id.empty_linear_layout);
            // INVISIBLE, unlike GONE, still takes part in layout, so the layout gets a size before
            // adjustEmptyLayoutPosition reveals it.
            emptyLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setOnViewSizeChangeListener(this);
            final TextView buttonView = emptyView.findViewById(R.id.empty_button);
            if (showButton) {
                if (emptyButtonText != null) {
                    buttonView.setText(emptyButtonText);
                }
                buttonView.setVisibility(View.VISIBLE);
                if (buttonClickListener != null) {
                    buttonView.setOnClickListener(buttonClickListener);
                }
            } else {
                buttonView.setVisibility(View.GONE);
            }
            emptyView.findViewById(R.id.empty_text_extra).setVisibility(showExtraText ? View.VISIBLE : View.GONE);
            if (emptyText != null) {
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText(emptyText);
            }
            // 0 means no image was set, so the layout's own image is kept.
            if (imageRes != 0) {
                ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(imageRes);
            }
            // Falls back to the current theme when setTheme was never called.
            setTheme(this.theme == null ? ThemeManager.getInstance().getCurrentTheme() : this.theme);
        }

        // Runs on every call, not just the first, so the empty view can be shown again after
        // showContent.
        recyclerView.post(new Runnable() {
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
