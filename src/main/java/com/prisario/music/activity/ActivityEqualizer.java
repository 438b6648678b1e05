/*
 * Hosts the equalizer screen, either for one effect group passed as an optional parcelable extra
 * or for the current settings. initView builds three helpers, EqualizerPresenter,
 * EqualizerController and EqualizerEffectPresenter, and each effect-group event is passed to all
 * of them in a fixed order. The effect presenter's tap detector sees every touch before normal
 * dispatch. The save item at first shows only when no group was passed, and any later change of
 * parameters shows it. Saving overwrites the passed group or creates a new one, while reset clears
 * the cache and resets the equalizer after the user confirms.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import audio.mp3player.music.player.R;

import app.ui.EqualizerController;
import app.ui.EqualizerEffectPresenter;
import app.ui.EqualizerPresenter;
import app.ui.ViewTapDetector;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EffectGroup;

import helper.DialogBuilder;
import helper.DialogUtil;

import org.greenrobot.eventbus.Subscribe;

import player.PlayerManager;

import org.greenrobot.eventbus.EventBus;

import util.LayoutDirectionUtil;
import utils.StatusBarUtil;
import util.ColorStateUtil;

import equalizer.EffectGroupDialogs;
import equalizer.EqualizerManager;

import event.EffectGroupEvent;

import cache.CacheManager;
import dialog.DialogManager;

import skin.SkinConfig;
import skin.SkinListener;
import skin.ThemeManager;

public class ActivityEqualizer
    extends BaseActivity
    implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private NestedScrollView nestedScrollView;
    private CoordinatorLayout coordinatorLayout;

    private EqualizerEffectPresenter equalizerEffectPresenter;
    private EqualizerController controller;
    private EqualizerPresenter equalizerPresenter;
    private ViewTapDetector touchHandler;
    /**
     * Null when the screen is opened without a group. It decides the title, the save item's first
     * visibility and whether saving overwrites or creates.
     */
    private EffectGroup effectGroup;

    /**
     * effectGroup may be null. The extra key must match the one read in initView.
     */
    public static void start(Context context, EffectGroup effectGroup) {
        Intent intent = new Intent(context, ActivityEqualizer.class);
        intent.putExtra("effectGroup", effectGroup);
        context.startActivity(intent);
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // The manager is attached in onPreCreate, before the layout is bound, so the presenters
        // created in initView find it attached.
        EqualizerManager.getInstance().attachActivity(this);
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra, or an intent without it, leaves effectGroup null.
            effectGroup = intent.getParcelableExtra("effectGroup");
        }

        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(effectGroup != null ? effectGroup.getName() : getString(R.string.equalizer_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_equalizer);
        toolbar.setOnMenuItemClickListener(this);
        // With a group passed, save starts hidden and shows only after a parameter change reaches
        // onEffectGroupChanged.
        toolbar.getMenu().findItem(R.id.menu_save).setVisible(effectGroup == null);
        coordinatorLayout = findViewById(R.id.equalizer_coordinator);
        nestedScrollView = this.findViewById(R.id.equalizer_nested);

        equalizerPresenter = new EqualizerPresenter(this);

        controller = new EqualizerController(this);

        equalizerEffectPresenter = new EqualizerEffectPresenter(this);

        // dispatchTouchEvent uses this field, so it has to be set here before any touch comes in.
        touchHandler = equalizerEffectPresenter.getTapDetector();

        // Every flag but params, so the save item keeps the visibility set above until a parameter changes.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.FLAG_ALL & ~EffectGroupEvent.FLAG_PARAMS));
        // The controller, not the activity, listens to the player; onDestroy removes it again.
        PlayerManager.getInstance().addListener(controller);
        EventBus.getDefault().register(this);
        // updateColumns calls into the effect presenter and the controller, so it runs only after
        // both are built.
        updateColumns(landscape);
        // The prompt is only offered on a fresh start, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            DialogUtil.showPromptIfNeeded(this, false);
        }
    }

    /**
     * Passing false stops both the coordinator and the scroll view from intercepting the current
     * gesture; passing true lets them intercept again.
     */
    public void setTouchInterceptEnabled(boolean touchIntercept) {
        coordinatorLayout.requestDisallowInterceptTouchEvent(!touchIntercept);
        nestedScrollView.requestDisallowInterceptTouchEvent(!touchIntercept);
    }

    @Override
    protected void updateColumns(boolean landscape) {
        super.updateColumns(landscape);
        equalizerEffectPresenter.setLandscape(landscape);
        controller.applyBarSize(landscape);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the tap detector consumes an event, the views never receive it; otherwise normal
        // dispatch runs.
        return touchHandler.handleTouch(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PlayerManager.getInstance().removeListener(controller);
    }

    @Override
    public void applySkin(SkinConfig config) {
        // The disabled color is read once and shared by the state lists below, which use white
        // when enabled.
        final int disabledColor = getResources().getColor(R.color.equalizer_disable_color);
        ThemeManager.getInstance().applySkin(rootView, config, new SkinListener() {
            @Override
            public boolean applySkin(SkinConfig config, Object element, View child) {
                if ("equalizerImageButton".equals(element)) {
                    ImageViewCompat.setImageTintList((ImageView) child, ColorStateUtil.createEnabledStateList(0xFFFFFFFF, disabledColor));
                } else if ("equalizerText".equals(element)) {
                    ((TextView) child).setTextColor(ColorStateUtil.createEnabledStateList(0xFFFFFFFF, disabledColor));
                } else if ("equalizerTitleIcon".equals(element)) {
                    // The title icon stays on the start edge: it aligns to the end under a
                    // right-to-left layout and to the start otherwise.
                    if (child instanceof ImageView) {
                        ((ImageView) child).setScaleType(
                            LayoutDirectionUtil.isRtl(
                                ActivityEqualizer.this) ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);
                    }
                } else return false;
                return true;
            }
        });
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // Order of delivery: effect presenter, then controller, then main presenter.
        equalizerEffectPresenter.onEffectGroupChanged(event);
        controller.refreshControls(event);
        equalizerPresenter.onEffectGroupChanged(event);
        // Any parameter change shows save, even for a passed group, so edits can be written back
        // through the overwrite dialog.
        if (event.isParamsChanged()) {
            toolbar.getMenu().findItem(R.id.menu_save).setVisible(true);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_reset) {
            // Reset asks for confirmation first; only the positive button clears the cache and
            // resets the equalizer, using the application context.
            DialogManager.DialogBuilderConfig builder = DialogBuilder.createConfig(this);
            builder.title = getString(R.string.reset);
            builder.message = getString(R.string.reset_msg);
            builder.negativeText = getString(R.string.cancel);
            builder.positiveText = getString(R.string.ok);
            final ActivityEqualizer activity = this;
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CacheManager.clear();
                    EqualizerManager.getInstance().reset(activity.getApplicationContext());
                }
            };
            DialogManager.show(activity, builder);
        } else if (item.getItemId() == R.id.menu_save) {
            if (effectGroup != null) {
                EffectGroupDialogs.showOverwriteDialog(this, effectGroup);
            } else {
                EffectGroupDialogs.showCreateDialog(this);
            }
        }
        // Every item counts as handled, including any not matched above.
        return true;
    }
}
