/*
 * Runs the shared start-up of every screen and fans player and skin callbacks out to its
 * fragments. onCreate calls the subclass hooks in a fixed order: onPreCreate, layout, initView,
 * skinning, player registration, then updateLayout. The activity is a MusicPlayer listener from
 * onCreate to onDestroy, and each callback goes to the list getBaseFragments builds at call time.
 * Background loads go through reloadData, whose result is dropped once the screen is destroyed.
 */
package com.prisario.music.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import data.BackgroundExecutor;
import dialog.ArtworkDialog;
import player.MusicPlayer;
import skin.SkinConfig;
import skin.SkinListener;
import skin.ThemeManager;
import ui.PlayQueueListener;
import utils.StatusBarUtil;

/**
 * Base of every screen: inflates getLayoutId() into rootView and hands it to initView, applies
 * the current skin, loads data off the main thread (reloadData -> loadInBackground ->
 * onLoadFinished) and listens to the player while it exists. Player callbacks, posted events and
 * skin changes are passed on to every BaseFragment of the screen, nested ones included, whose
 * view exists.
 */
public abstract class BaseActivity extends BMusicActivity implements PlayQueueListener, SkinListener {

    /**
     * The inflated layout; set in onCreate just before initView, so subclasses can use it from
     * initView on.
     */
    protected View rootView;
    /**
     * Kept current by onCreate and onConfigurationChanged.
     */
    protected boolean landscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true nothing is inflated or registered.
        if (onPreCreate(savedInstanceState)) {
            finish();
            return;
        }
        if (isTranslucentEnabled()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Inflated without a parent, so rootView is the layout's own root view.
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        initView(rootView, savedInstanceState);
        // Skinning follows initView so views added there are skinned too.
        onApplyTheme();
        // Registered only after the views exist, so player callbacks find the layout in place.
        MusicPlayer.getInstance().addListener(this);
        updateLayout();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate so the player keeps no destroyed screen.
        MusicPlayer.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * The pickers ArtworkDialog starts (gallery, crop, net search) answer here; their results go
     * back to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArtworkDialog.handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Runs before the layout is inflated. Returning true means the screen cannot start: it
     * finishes without a layout.
     */
    protected boolean onPreCreate(Bundle savedInstanceState) {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    /**
     * A transparent status bar that the layout draws under; the layouts size a status_bar_space
     * view for it.
     */
    protected boolean isTranslucentEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reached for changes the screen handles itself; otherwise the activity is recreated
        // and onCreate works out landscape again.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateColumns(landscape);
    }

    /**
     * Called when the orientation changes without the screen being recreated.
     */
    protected void updateColumns(boolean landscape) {
    }

    /**
     * Starts loadInBackground(tag) on the background executor; its result comes back to
     * onLoadFinished(tag, result) on the main thread unless the screen is destroyed by then.
     */
    protected void reloadData(Object tag) {
        BackgroundExecutor.execute(() -> {
            Object result = loadInBackground(tag);
            runOnUiThread(() -> {
                // The load may outlive the screen; its result is then dropped instead of touching
                // destroyed views.
                if (!isDestroyed()) {
                    onLoadFinished(tag, result);
                }
            });
        });
    }

    protected Object loadInBackground(Object tag) {
        return null;
    }

    protected void onLoadFinished(Object tag, Object result) {
    }

    /**
     * Binds the floating views of the screen to the fragment now shown. Runs after initView and
     * on every page switch.
     */
    public void updateLayout() {
    }

    public void onPageSwitched() {
        updateLayout();
    }

    public void postEvent(Object event) {
        MusicPlayer.getInstance().postEvent(event);
    }

    protected void onApplyTheme() {
        applySkin(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Skins rootView with this screen as the tag handler, sets the status bar icons and the
     * navigation bar for the skin, then tells the fragments.
     */
    @Override
    public void applySkin(SkinConfig skin) {
        ThemeManager.getInstance().applySkin(rootView, skin, this);
        StatusBarUtil.setStatusBarLightMode(this, skin.isLightTheme());
        // getPanelColor lets a screen match the navigation bar to its bottom panel; black by
        // default.
        getWindow().setNavigationBarColor(getPanelColor(skin));
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.onThemeChanged(skin);
        }
    }

    /**
     * Styles a view whose tag this screen knows. Returns false to leave the tag to the skin
     * engine.
     */
    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        return false;
    }

    /**
     * Colour of the navigation bar under the bottom panel.
     */
    protected int getPanelColor(SkinConfig skin) {
        return Color.BLACK;
    }

    /**
     * The music library changed: by default every fragment refreshes its content.
     */
    @Override
    public void onDataChanged() {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.refreshContent();
        }
    }

    @Override
    public void onEventReceived(Object event) {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.onEventReceived(event);
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.onPlayingChanged(playing);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.onMusicChanged(music);
        }
    }

    @Override
    public void onProgressChanged(int position) {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.onProgressChanged(position);
        }
    }

    @Override
    public void refreshList() {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.refreshList();
        }
    }

    @Override
    public void updateModeIcon() {
        for (BaseFragment fragment : getBaseFragments()) {
            fragment.updateModeIcon();
        }
    }

    @Override
    public void onQueueLoaded() {
        for (BaseFragment fragment : getBaseFragments()) {
            // A loaded queue reaches the fragments as a state update.
            fragment.onUpdateState();
        }
    }

    private List<BaseFragment> getBaseFragments() {
        // Built anew on each call, so it reflects fragments added or removed since the last
        // callback.
        List<BaseFragment> fragments = new ArrayList<>();
        collectFragments(getSupportFragmentManager(), fragments);
        return fragments;
    }

    private static void collectFragments(FragmentManager manager, List<BaseFragment> fragments) {
        for (Fragment fragment : manager.getFragments()) {
            // Only fragments with a view are included, and a fragment's children are searched only
            // when it is included itself; parents come before their children.
            if (fragment instanceof BaseFragment && fragment.getView() != null) {
                fragments.add((BaseFragment) fragment);
                collectFragments(fragment.getChildFragmentManager(), fragments);
            }
        }
    }
}
