/*
 * Lets the user browse audio-visualizer effects in a looping pager, switch effects on or off, and
 * choose which effect is used; both choices are stored in AppSettings. refreshEffectState keeps
 * the toolbar switch and the use-effect button in step with those settings and with the page on
 * screen. While the activity is resumed it listens to VisualizerManager, and each data frame goes
 * only to the EffectView on the current page. Page selections flagged as user-made also move album
 * rotation to the current page.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.JYRotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareUtils;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopPagerAdapter.LoopItemHolder;
import com.prisario.music.view.viewpager.ViewPager;

import helper.AppSettings;
import helper.EffectManager;

import artwork.AlbumArtUtils;

import java.util.ArrayList;
import java.util.List;

import skin.SkinConfig;

import transformer.EffectPageTransformer;

import util.ColorStateUtil;
import util.DensityUtil;
import util.DrawableUtil;
import utils.StatusBarUtil;
import util.ViewUtil;

import visualizer.EffectInfo;
import visualizer.VisualizerManager;

public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, VisualizerManager.VisualizerListener {

    private SelectBox effectSwitch;
    private ViewPager viewPager;
    private EffectAdapter pagerAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, JYEffectActivity.class));
    }

    /**
     * The button is selected only when effects are on and the page shown is the saved index.
     * Example: with effects on, saved index 2 and page 1 on screen, the switch is selected but the
     * button is not, and it reads use_effect. Pass true only to jump the pager to the saved index.
     */
    private void refreshEffectState(boolean updateViewPager) {
        boolean isOpen = AppSettings.getInstance().isEffectEnabled();
        int current = AppSettings.getInstance().getEffectIndex();
        if (updateViewPager) {
            viewPager.setCurrentItem(current);
        }
        effectSwitch.setSelected(isOpen);
        useEffectButton.setSelected(isOpen && viewPager.getCurrentItem() == current);
        useEffectButton.setText(useEffectButton.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    /**
     * Declared here but assigned in initView before refreshEffectState first reads it.
     */
    private TextView useEffectButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object type, View child) {
        // selectBox2 views get a tint that switches between the text colour and the secondary
        // colour with the selected state.
        if ("selectBox2".equals(type)) {
            ImageViewCompat.setImageTintList((ImageView) child, ColorStateUtil.createSelectedStateList(skinConfig.getTextColor(), skinConfig.getSecondaryColor()));
            return true;
        } else if ("applyButton".equals(type)) {
            // The applyButton gets selected-state dependent background and text colours built from
            // the theme, with 20 dp corners and a 1 dp stroke. Toggling its selected state in
            // refreshEffectState therefore restyles it.
            int corner = DensityUtil.dp2px(this, 20);
            int strokeSize = DensityUtil.dp2px(this, 1);
            ViewUtil.setBackground(child, ColorStateUtil.createSelectedDrawable(DrawableUtil.createRoundRectSelector(skinConfig.getSecondaryColor(), 0x1affffff, corner),
                    DrawableUtil.createRoundRect(corner, strokeSize, skinConfig.getBorderColor(), skinConfig.getSecondaryColor()), null));
            ((TextView) child).setTextColor(ColorStateUtil.createSelectedStateList(Color.WHITE, skinConfig.getSecondaryColor()));
            return true;
        }
        return super.applySkin(skinConfig, type, child);
    }

    @Override
    public void onVisualizerData(byte[] data) {
        // Each frame starts the current page's EffectView and feeds it the bytes, while every
        // other held page is set to not playing, so only one page animates.
        for (LoopItemHolder item : pagerAdapter.getHolders()) {
            EffectViewHolder holder = (EffectViewHolder) item;

            if (holder.getPosition() == viewPager.getCurrentItem()) {
                holder.effectView.setPlayState(true);
                holder.effectView.updateData(data);
            } else {
                holder.effectView.setPlayState(false);
            }
        }

    }

    /**
     * Gives SquareFrameLayout an equal width and height scaled by ratio.
     */
    private static final class SquareSizer implements SquareUtils.Square {

        private final float ratio;

        public SquareSizer(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the smaller of the two incoming values, scales it by ratio and truncates it,
            // then returns EXACTLY specs of that single size for both dimensions.
            int newSize = (int) (Math.min(widthMeasureSpec, heightMeasureSpec) * ratio);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
            return new int[]{widthMeasureSpec, heightMeasureSpec};
        }
    }

    private class EffectViewHolder extends LoopItemHolder {
        ImageView background;
        TextView titleView;
        EffectView effectView;
        JYRotationalImageView album;
        EffectInfo effect;

        public EffectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            background = itemView.findViewById(R.id.effect_bg);
            effectView = itemView.findViewById(R.id.effectView);
            album = itemView.findViewById(R.id.album);
            SquareFrameLayout layout = itemView.findViewById(R.id.square_layout);
            // The square content takes 0.68 of the measured size.
            layout.setSquare(new JYEffectActivity.SquareSizer(0.68f));
        }

        public void bind(EffectInfo info) {
            this.effect = info;
            AlbumArtUtils.loadRoundImage(background, info.background, DensityUtil.dp2px(JYEffectActivity.this, 8));
            AlbumArtUtils.loadImage(album, info.albumImage);
            // Only the page currently shown spins its album art; onPageSelected updates this as
            // the user swipes.
            album.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            titleView.setText(info.title);
            // The effect drawable is chosen by page position, not by the EffectInfo.
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(getResources().getColor(info.colorRes));
        }
    }

    private class EffectAdapter extends LoopPagerAdapter {
        private List<EffectInfo> items = new ArrayList<>();

        LayoutInflater inflater;

        public EffectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isItemChanged(LoopItemHolder holder) {
            EffectViewHolder viewHolder = (EffectViewHolder) holder;
            EffectInfo info = items.get(holder.getPosition());
            return !info.equals(viewHolder.effect);
        }

        @Override
        public void onBindHolder(LoopItemHolder holder) {
            EffectViewHolder myHolder = (EffectViewHolder) holder;
            EffectInfo info = items.get(holder.getPosition());
            myHolder.bind(info);
        }

        @Override
        public LoopItemHolder onCreateHolder(int viewType) {
            return new EffectViewHolder(inflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        public void setItems(List<EffectInfo> items) {
            // Copies the entries into the adapter's own list, so later changes to the caller's
            // list do not show up here.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is active only between onResume and onPause, so no frames arrive while the
        // screen is paused.
        VisualizerManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VisualizerManager.getInstance().addListener(this);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View customView = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        // Places the on/off layout, with its title and switch, inside the toolbar at full size.
        toolbar.addView(customView, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        ((TextView) customView.findViewById(R.id.title)).setText(getString(R.string.equalizer_sound_effect));
        effectSwitch = customView.findViewById(R.id.sound_effect_box);
        effectSwitch.setOnClickListener(this);
        useEffectButton = contentView.findViewById(R.id.use_effect);
        useEffectButton.setOnClickListener(this);
        pagerAdapter = new EffectAdapter(getLayoutInflater());
        pagerAdapter.setItems(EffectManager.getEffects());
        viewPager = contentView.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new EffectPageTransformer());
        viewPager.setAdapter(pagerAdapter);
        // Touches on the parent area are forwarded to the pager, so swipes outside the pager's own
        // bounds still turn pages.
        contentView.findViewById(R.id.viewpager_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager != null && viewPager.onTouchEvent(motionEvent);
            }
        });

        // Passing true moves the pager to the saved effect on first display.
        refreshEffectState(true);
    }

    @Override
    public void onClick(View view) {
        // The switch, or the button on the saved page, toggles effects on or off; the button on
        // any other page turns effects on and saves that page's index. Example: with saved index
        // 0, page 3 on screen and effects off, a button tap turns effects on with index 3, and the
        // button becomes selected.
        if (view == effectSwitch || viewPager.getCurrentItem() == AppSettings.getInstance().getEffectIndex()) {
            boolean isOpen = AppSettings.getInstance().isEffectEnabled();
            AppSettings.getInstance().setEffectEnabled(!isOpen);
        } else {
            AppSettings.getInstance().setEffectEnabled(true);
            AppSettings.getInstance().setEffectIndex(viewPager.getCurrentItem());
        }
        // Passing false keeps the pager where the user left it.
        refreshEffectState(false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Only selections flagged as user-made refresh the button and move album rotation.
        if (fromUser) {
            refreshEffectState(false);
            for (LoopItemHolder item : pagerAdapter.getHolders()) {
                EffectViewHolder holder = (EffectViewHolder) item;
                if (holder.getPosition() == viewPager.getCurrentItem()) {
                    holder.album.setRotateEnabled(true);
                } else {
                    holder.album.setRotateEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
