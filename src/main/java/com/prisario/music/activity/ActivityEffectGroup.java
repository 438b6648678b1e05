/*
 * Shows effect groups in a grid whose first cell spans a whole row, and keeps that grid in step
 * with the equalizer. initView builds the grid and adapter and fills it at once with the default
 * groups. It then calls onEffectGroupChanged with the group, params and list flags, so the
 * presenter syncs and a reload starts. loadInBackground merges the defaults with the custom groups
 * from MusicDatabase, and onLoadFinished hands that list to the adapter and scrolls to the current
 * group. Later events and player changes go through the same presenter, and scrolling fades the
 * toolbar background in.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.EffectGroupAdapter;
import app.ui.EffectGroupPresenter;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetGridLayoutManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import player.PlayerManager;

import decoration.GridSpacingDecoration;

import util.DensityUtil;
import util.DrawableUtil;
import util.ColorStateUtil;
import util.ScreenUtil;
import utils.StatusBarUtil;
import util.ViewUtil;

import equalizer.EffectGroupDefaults;
import equalizer.EqualizerManager;

import event.EffectGroupEvent;

import skin.SkinConfig;
import skin.ThemeManager;

import org.greenrobot.eventbus.EventBus;

import data.MusicDatabase;

/**
 * Grid of effect groups, with the built-in defaults first and then custom groups. It stays in step
 * with EffectGroupEvent and player changes. PlayerManager and EventBus are registered in initView
 * and removed in onDestroy.
 */
public class ActivityEffectGroup
    extends BaseActivity
    implements PlayerManager.PlayerListener {
    private Toolbar toolbar;
    /**
     * Its height sets the fade distance in updateToolbarAlpha, and its background alpha follows
     * the scroll offset.
     */
    private View toolbarParent;
    private RecyclerView recyclerView;
    /**
     * Built with the RecyclerView; it supplies the adapter's callback and receives every effect
     * group event and player change.
     */
    private EffectGroupPresenter effectGroupPresenter;
    /**
     * Set only by setupRecyclerView; onLoadFinished scrolls through it and updateToolbarAlpha
     * reads its offset, so both need setupRecyclerView to have run first.
     */
    private RecyclerView.LayoutManager layoutManager;
    private EffectGroupAdapter effectGroupAdapter;
    /**
     * Kept so setupRecyclerView and onConfigurationChanged can remove it before adding spacing
     * again, instead of stacking a second copy.
     */
    private RecyclerView.ItemDecoration gridDecoration;

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityEffectGroup.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // The equalizer manager is attached before any presenter or adapter is created below.
        EqualizerManager.getInstance().attachActivity(this);
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbarParent = view.findViewById(R.id.toolbar_parent);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = view.findViewById(R.id.effect_group_recycle_view);
        // Must run before the scroll listener or onLoadFinished touch layoutManager.
        setupRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The adapter needs the presenter's callback, so the presenter is built first.
        effectGroupPresenter = new EffectGroupPresenter(this, recyclerView);
        effectGroupAdapter = new EffectGroupAdapter(this, effectGroupPresenter.getCallback());
        // The defaults fill the grid right away, before the full list arrives from
        // loadInBackground.
        effectGroupAdapter.setData(EffectGroupDefaults.getDefaultGroups(this));
        recyclerView.setAdapter(effectGroupAdapter);
        // Takes the same path as a posted event with group, params and list flags: the presenter
        // syncs, the adapter redraws, and the list flag calls reloadData(null).
        onEffectGroupChanged(new EffectGroupEvent(
            EffectGroupEvent.FLAG_GROUP | EffectGroupEvent.FLAG_PARAMS | EffectGroupEvent.FLAG_LIST));
        // Both registrations come last, since their callbacks use the presenter and adapter built
        // above.
        PlayerManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected Object loadInBackground(Object tag) {
        List<EffectGroup> list = new ArrayList<>();
        List<EffectGroup> customGroups = MusicDatabase.getInstance().getEffectGroups(false);
        // Defaults go in before the custom groups loaded with getEffectGroups(false), so the first
        // default sits at position 0, the cell that spans a whole row.
        list.addAll(EffectGroupDefaults.getDefaultGroups(this));
        list.addAll(customGroups);
        return list;
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        List<EffectGroup> list = (List<EffectGroup>) result;
        effectGroupAdapter.setData(list);
        // The index comes from EffectGroup equality. For example, with three defaults and the
        // current group being the second custom group, index is 4.
        int index = list.indexOf(EqualizerManager.getInstance().getCurrentGroup());
        // GridLayoutManager extends LinearLayoutManager, so the grid built in setupRecyclerView
        // takes this branch and the item is scrolled to the top edge with offset 0.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, 0);
        } else {
            layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Rebuilds the grid from scratch: drops the old spacing, makes a new layout manager and
     * spacing for the current orientation, and installs both.
     */
    public void setupRecyclerView() {
        if (recyclerView != null) {
            if (gridDecoration != null) {
                recyclerView.removeItemDecoration(gridDecoration);
            }
            // Three columns in portrait, five in landscape.
            int span = ScreenUtil.isLandscape(this) ? 5 : 3;
            GridLayoutManager layoutManager = new OffsetGridLayoutManager(this, span);
            // The first item spans the whole row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // getSpanCount is read on each call, so position 0 still spans the full row
                    // after onConfigurationChanged changes the count.
                    return position == 0 ? layoutManager.getSpanCount() : 1;
                }
            });
            // The spacing is built from this layout manager, so it is replaced every time the
            // manager is.
            gridDecoration =
                new GridSpacingDecoration(layoutManager,
                    DensityUtil.dp2px(this, 10),
                    DensityUtil.dp2px(this, 16),
                    DensityUtil.dp2px(this, 16));
            recyclerView.addItemDecoration(gridDecoration);
            this.layoutManager = layoutManager;
            recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    @Override
    public void onPlayerChanged() {
        // A player change only refreshes the presenter; the list is not reloaded.
        effectGroupPresenter.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        effectGroupPresenter.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the span count changes here; the same decoration is removed and added again so its
        // spacing is applied afresh for the new column count.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                if (gridDecoration != null) {
                    recyclerView.removeItemDecoration(gridDecoration);
                    recyclerView.addItemDecoration(gridDecoration);
                }
                // Orientation comes from newConfig here, while setupRecyclerView asks ScreenUtil.
                // For example, turning to landscape changes 3 columns to 5.
                int span = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
                ((GridLayoutManager) layoutManager).setSpanCount(span);
            }
        }
    }

    @Override
    public void applySkin(SkinConfig config) {
        ThemeManager.getInstance().applySkin(rootView, this);
        StatusBarUtil.setStatusBarLightMode(this, false);
    }

    @Override
    public boolean applySkin(SkinConfig config, Object element, View child) {
        int textColor = getResources().getColor(R.color.equalizer_group_text_color);
        if ("groupBoost".equals(element)) {
            // groupBoost gets a 50dp oval with a 1.5dp ring, drawn in the text color normally and
            // in the secondary skin color when selected, both over the same 0x1AFFFFFF fill.
            int size = DensityUtil.dp2px(this, 50);
            int width = DensityUtil.dp2px(this, 1.5f);
            Drawable normal = DrawableUtil.createOvalDrawable(size, width, textColor, 0x1AFFFFFF);
            Drawable selected = DrawableUtil.createOvalDrawable(size, width, config.getSecondaryColor(), 0x1AFFFFFF);
            ViewUtil.setBackground(child, ColorStateUtil.createSelectedDrawable(normal, selected, null));
            ((TextView) child).setTextColor(ColorStateUtil.createSelectedStateList(textColor, config.getSecondaryColor()));
        } else if ("groupEffectText".equals(element)) {
            ((TextView) child).setTextColor(ColorStateUtil.createSelectedStateList(textColor, config.getSecondaryColor()));
        } else if ("groupSeek".equals(element)) {
            SeekBar seekBar = (SeekBar) child;
            seekBar.setThumbColor(config.getSecondaryColor());
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x80FFFFFF, config.getSecondaryColor(), 10));
        } else if ("groupSelectBox".equals(element)) {
            ImageViewCompat.setImageTintList((SelectBox) child,
                ColorStateUtil.createSelectedStateList(textColor, config.getSecondaryColor()));
        } else if ("effectStroke".equals(element)) {
            // effectStroke gets only a 1.5dp outline in the secondary color with 10dp corners; no
            // fill color is set.
            GradientDrawable selectedDrawble = new GradientDrawable();
            selectedDrawble.setStroke(DensityUtil.dp2px(this, 1.5f), config.getSecondaryColor());
            selectedDrawble.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtil.setBackground(child, selectedDrawble);
        } else {
            return super.applySkin(config, element, child);
        }
        return true;
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // The presenter sees every event first; the adapter redraws only on param or group
        // changes, and only a list change reloads from the database.
        effectGroupPresenter.onEffectGroupChanged(event);
        if (event.isParamsChanged() || event.isGroupChanged()) effectGroupAdapter.notifyGroupsChanged();
        if (event.isListChanged()) reloadData(null);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops player and bus callbacks from reaching the
        // activity once it is torn down.
        PlayerManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Fades in the toolbar background over the first third of its height of scrolling.
    private void updateToolbarAlpha() {
        // The fade runs over a third of the toolbar block's height; while that height is 0, as
        // before layout, alpha stays 0.
        int maxExit = toolbarParent.getHeight() / 3;
        float alpha = 0;
        if (maxExit > 0) {
            // Example: a height of 150 gives maxExit 50. A scroll of 20 then gives alpha 0.4,
            // which is alpha component 102, and any scroll past 50 gives full opacity.
            int scroll = layoutManager.computeVerticalScrollOffset(null);
            if (scroll > 0) {
                if (scroll > maxExit) {
                    alpha = 1;
                } else {
                    alpha = scroll / (float) maxExit;
                }
            }
        }
        // Only the alpha of the fixed color 0xFF1F1F1F changes; the color itself stays the same.
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xFF1F1F1F, (int) (alpha * 0xFF)));
    }
}
