/*
 * Shows a paged guide of four widget tips, each with a picture and a caption. A ViewPager shows
 * the pictures, and onPageSelected keeps the caption, the left and right arrows and the dot
 * indicators in step with the current page. The arrows move one page at a time and are disabled at
 * either end. The root layout is a square-ratio frame whose ratio changes with screen orientation
 * and is updated again when the configuration changes.
 */
package dialog;

import base.BaseDialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import audio.mp3player.music.player.R;

import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareUtils;

import java.util.ArrayList;
import java.util.List;

import util.ColorStateUtil;
import util.DensityUtil;
import util.ScreenUtil;
import cache.CacheManager;
import skin.SkinConfig;
import skin.ThemeManager;

public class WidgetTipsDialog extends BaseDialog2 implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private SquareFrameLayout squareLayout;
    private TextView tipsText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager pager;
    private LinearLayout indicatorLayout;
    /**
     * The tips list is built in onCreateView, and the caption, indicator count and arrow bounds
     * all use it.
     */
    private List<WidgetTip> tips;

    private class WidgetTip {
        /**
         * These are resource ids: one string for the caption and one drawable for the page image.
         */
        private int titleRes;
        private int imageRes;

        public WidgetTip(int titleRes, int imageRes) {
            this.titleRes = titleRes;
            this.imageRes = imageRes;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_widget, container, false);
        squareLayout = (SquareFrameLayout) view;
        // The ratio is set as soon as the root view is cast, before the children are configured.
        updateSquareLayout(activity.getResources().getConfiguration());
        tipsText = view.findViewById(R.id.tips);
        leftArrow = view.findViewById(R.id.dialog_widget_left);
        leftArrow.setOnClickListener(this);
        rightArrow = view.findViewById(R.id.dialog_widget_right);
        rightArrow.setOnClickListener(this);
        pager = view.findViewById(R.id.dialog_widget_pager);
        pager.addOnPageChangeListener(this);
        WidgetTipAdapter adapter = new WidgetTipAdapter();
        // The adapter is attached while still empty and gets its pages from setTips below.
        pager.setAdapter(adapter);
        tips = new ArrayList<>();
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_1, R.drawable.widget_tips_01));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_2, R.drawable.widget_tips_02));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_3, R.drawable.widget_tips_03));
        tips.add(new WidgetTip(R.string.dlg_add_widget_tips_4, R.drawable.widget_tips_04));
        // setTips copies the list into the adapter's own list, so later changes to tips do not
        // reach the pager.
        adapter.setTips(tips);

        indicatorLayout = view.findViewById(R.id.dialog_widget_indicator);
        // The dots are 6dp wide with 10dp between them. The first dot has no left margin, so there
        // are only gaps between dots.
        int indicatorSize = DensityUtil.dp2px(activity, 6);
        int indicatorSpace = DensityUtil.dp2px(activity, 10);
        for (int i = 0; i < tips.size(); i++) {
            AppCompatImageView imageView = new AppCompatImageView(activity);
            imageView.setImageResource(R.drawable.shape_indicator_circle);
            // Each dot's tint follows its selected state, using the theme's text colour when
            // selected and its disabled colour otherwise.
            ImageViewCompat.setImageTintList(imageView, ColorStateUtil.createSelectedStateList(
                    ThemeManager.getInstance().getCurrentTheme().getDisabledColor(),
                    ThemeManager.getInstance().getCurrentTheme().getTextColor()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i > 0) {
                params.leftMargin = indicatorSpace;
            }
            indicatorLayout.addView(imageView, params);
        }
        // This is called by hand so the caption, dots and arrows match the first page when the
        // dialog opens.
        onPageSelected(0);
        return view;
    }

    private void updateSquareLayout(Configuration newConfig) {
        // onConfigurationChanged can run before or after the view exists, so the null check keeps
        // this safe.
        if (squareLayout != null) {
            // One of two fixed ratio values is picked depending on whether the new configuration
            // is landscape.
            SquareUtils.Square square = SquareUtils.createSquare(0, ScreenUtil.isLandscape(newConfig) ? 0.5625f : 1.56f);
            squareLayout.setSquare(square);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSquareLayout(newConfig);
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object skinTag, View view) {
        if ("dialogArrow".equals(skinTag)) {
            int normalColor = skinConfig.getTextColor();
            int disableColor = skinConfig.getDisabledColor();
            ImageView imageView = (ImageView) view;
            // The arrow tint follows the enabled state, so arrows disabled in onPageSelected look
            // dimmed.
            ImageViewCompat.setImageTintList(imageView, ColorStateUtil.createEnabledStateList(normalColor, disableColor));
            return true;
        }
        return super.applySkin(skinConfig, skinTag, view);
    }

    @Override
    public void onClick(View v) {
        int currentIndex;
        switch (v.getId()) {
            case R.id.dialog_widget_left:
                // These bounds checks keep the pager inside 0 to tips.size() minus 1 even if a
                // click reaches a disabled arrow.
                currentIndex = pager.getCurrentItem() - 1;
                if (currentIndex >= 0) {
                    pager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.dialog_widget_right:
                currentIndex = pager.getCurrentItem() + 1;
                if (currentIndex < tips.size()) {
                    pager.setCurrentItem(currentIndex);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffsetPercent, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int size = indicatorLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            // Only the dot at the current position is selected. All others are cleared, so exactly
            // one dot is highlighted.
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        tipsText.setText(tips.get(position).titleRes);
        leftArrow.setEnabled(position > 0);
        // At page 0 the left arrow is disabled, and at the last page (index 3) the right arrow is
        // disabled.
        rightArrow.setEnabled(position < tips.size() - 1);
    }

    @Override
    public void onDestroyView() {
        // CacheManager is released for the activity when this dialog's view is torn down.
        CacheManager.release(activity);
        super.onDestroyView();
    }

    private class WidgetTipAdapter extends PagerAdapter {

        /**
         * The adapter keeps its own copy of the tips, which is filled only through setTips.
         */
        private final List<WidgetTip> items = new ArrayList<>();

        public void setTips(List<WidgetTip> data) {
            items.clear();
            items.addAll(data);
            // The pager is told the page count has changed so it can build pages for the new
            // items.
            notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is the page view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WidgetTip tip = items.get(position);
            // The item layout's root is cast to ImageView. It is inflated without attaching and
            // then added manually, so the view can be returned as the page key.
            View child = getLayoutInflater().inflate(R.layout.dialog_widget_item, container, false);
            ImageView imageView = ((ImageView) child);
            imageView.setImageResource(tip.imageRes);
            container.addView(child);
            return child;
        }

    }
}
