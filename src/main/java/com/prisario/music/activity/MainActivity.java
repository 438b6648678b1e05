/*
 * Holds the three main pages in one container, along with the bars around them. setCurrentPage
 * adds a page the first time it is used and hides the others. updateBars and updateLayout then
 * recompute what is visible from currentPage, fullscreen, bottomBarEnabled and mainFragmentShown.
 * The library page reports back through setMainFragmentShown, setPlaylistPageShown and
 * setSecondaryTabSelected. The guide appears only when the playlist page is shown, "For you" is
 * selected, page 0 is current and the saved flag is unset. Permission handling leads to scanMusic,
 * and the update listener sets the badge.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.index.RecyclerLocationView;

import app.fragment.MainControlFragment;
import app.fragment.MainFragment;
import app.fragment.MenuFragment;
import app.fragment.PlaylistGuideFragment;
import app.fragment.VideoLocalFragment;
import base.BaseFragment;
import data.BackgroundExecutor;
import helper.AppSettings;
import helper.DialogUtil;
import player.MusicPlayer;
import skin.SkinConfig;
import update.UpdateEvent;
import update.UpdateListener;
import update.UpdateManager;
import util.ColorStateUtil;
import util.ViewUtil;
import utils.StatusBarUtil;

/**
 * The launcher screen. Three pages share one container and are switched by the bottom tabs with
 * show/hide: 0 the library (MainFragment), 1 the videos (VideoLocalFragment), 2 the "me" page
 * (MenuFragment), each made the first time it is shown. Above the tabs sits the playback bar
 * (MainControlFragment); the header (search, page menu) is left out on the "me" page, and
 * fullscreen video hides all the bars. The playlist guide is laid over everything the first time
 * the "For you" tab is shown; ResumePlayDialog is offered once the saved queue is back. The "me"
 * tab carries a badge when the update check finds a new version, until that page is opened.
 * A fresh start asks for the music permission and, once allowed, scans the media store.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, UpdateListener {

    /**
     * Tags for finding each page again, also after recreation; the index is the page number.
     */
    private static final String[] PAGE_TAGS = {"main_page_music", "main_page_video", "main_page_me"};
    /**
     * Used both to add the guide and to find it again when back is pressed.
     */
    private static final String GUIDE_TAG = "main_playlist_guide";

    /**
     * Indexed like PAGE_TAGS: 0 music, 1 video, 2 me.
     */
    private final TextView[] tabViews = new TextView[3];
    private View headerView;
    private View controlContainer;
    private View bottomBar;
    private View badgeView;
    private RecyclerLocationView locationView;
    /**
     * Starts at -1 so the first setCurrentPage call is never skipped by its same-page check.
     */
    private int currentPage = -1;
    /**
     * False while the playlist guide is up, which hides the playback bar.
     */
    private boolean bottomBarEnabled = true;
    private boolean fullscreen;
    /**
     * Set by the library page; gates the location view in updateLayout.
     */
    private boolean mainFragmentShown;
    /**
     * This and forYouSelected are the library page's part of the guide condition.
     */
    private boolean playlistPageShown;
    private boolean forYouSelected;

    @Override
    protected int getLayoutId() {
        return R.layout.start_activity_main;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.main_status_bar_space));
        headerView = findViewById(R.id.main_header);
        controlContainer = findViewById(R.id.main_control_container);
        bottomBar = findViewById(R.id.main_bottom_bar);
        badgeView = findViewById(R.id.main_menu_badge);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        tabViews[0] = findViewById(R.id.main_tab_music);
        tabViews[1] = findViewById(R.id.main_tab_video);
        tabViews[2] = findViewById(R.id.main_tab_me);
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        findViewById(R.id.main_search).setOnClickListener(this);
        findViewById(R.id.main_more).setOnClickListener(this);
        // Only on a fresh start; after recreation the fragment manager restores the control
        // fragment, and the permission step is not repeated here.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_control_container, MainControlFragment.newInstance()).commit();
            DialogUtil.runWithPermission(this, true, this::scanMusic);
        }
        // Restores the page saved in onSaveInstanceState, or 0; currentPage is still -1, so this
        // always runs.
        setCurrentPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("main_page", 0));
        UpdateManager.getInstance().addListener(this, this);
        UpdateManager.getInstance().checkOnStart(this);
    }

    private void scanMusic() {
        // The task holds the application context rather than the activity.
        Context context = getApplicationContext();
        BackgroundExecutor.execute(() -> {
            // The scan runs on a background thread, and the player is told its lists changed once
            // it is done.
            ScanMusicActivity.scan(context);
            MusicPlayer.getInstance().notifyMusicListChanged();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After any permission answer, runWithPermission is called again, this time with false and
        // scanMusic as the action.
        DialogUtil.runWithPermission(this, false, this::scanMusic);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initView to reopen the same page.
        outState.putInt("main_page", currentPage);
    }

    public void setCurrentPage(int page) {
        // The same page needs no change and no empty transaction.
        if (page == currentPage) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Example: the first switch from 0 to 2 adds MenuFragment under "main_page_me", hides the
        // music page and skips the video page, which was never made.
        for (int i = 0; i < PAGE_TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(PAGE_TAGS[i]);
            if (i == page && fragment == null) {
                transaction.add(R.id.main_page_container, createPage(i), PAGE_TAGS[i]);
            } else if (i == page) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            // The tabs' selected state follows the page, and the colour list set in applySkin uses
            // it.
            tabViews[i].setSelected(i == page);
        }
        transaction.commit();
        currentPage = page;
        // Bars and the location view both depend on currentPage, so both are recomputed.
        updateBars();
        updateLayout();
    }

    private static Fragment createPage(int page) {
        if (page == 0) {
            return MainFragment.newInstance();
        } else if (page == 1) {
            return VideoLocalFragment.newInstance();
        }
        return MenuFragment.newInstance();
    }

    /**
     * The library page was rebuilt with another tab list: a new MainFragment takes its place.
     */
    public void refreshTabs() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment old = manager.findFragmentByTag(PAGE_TAGS[0]);
        // The library page was never made, so there is nothing to replace.
        if (old == null) {
            return;
        }
        // The new fragment has to report again, so the location view and the guide wait for it.
        mainFragmentShown = false;
        playlistPageShown = false;
        Fragment page = MainFragment.newInstance();
        FragmentTransaction transaction = manager.beginTransaction().remove(old)
                .add(R.id.main_page_container, page, PAGE_TAGS[0]);
        // Added hidden when another page is current, so only the current page stays visible.
        if (currentPage != 0) {
            transaction.hide(page);
        }
        transaction.commit();
    }

    public void setBottomBarEnabled(boolean enabled) {
        bottomBarEnabled = enabled;
        updateBars();
    }

    /**
     * Fullscreen video: only counts while the video page is shown.
     */
    public void setFullscreenMode(boolean fullscreen) {
        this.fullscreen = fullscreen;
        updateBars();
    }

    private void updateBars() {
        // Fullscreen hides bars only on the video page; with page 0 current it changes nothing.
        boolean hideAll = fullscreen && currentPage == 1;
        // The header is also gone on the me page.
        ViewUtil.setGone(headerView, hideAll || currentPage == 2);
        // The playback bar also goes while the guide has it disabled.
        ViewUtil.setGone(controlContainer, hideAll || !bottomBarEnabled);
        ViewUtil.setGone(bottomBar, hideAll);
    }

    public void setMenuBadgeVisible(boolean visible) {
        ViewUtil.setGone(badgeView, !visible);
    }

    public void setMainFragmentShown(boolean shown) {
        mainFragmentShown = shown;
        updateLayout();
    }

    /**
     * Tab id 0 ("For you", the playlists) is the primary tab; any other is secondary.
     */
    public void setSecondaryTabSelected(boolean secondary) {
        // Stored inverted: true means the primary "For you" tab.
        forYouSelected = !secondary;
        showPlaylistGuideIfNeeded();
    }

    public void setPlaylistPageShown(boolean shown) {
        playlistPageShown = shown;
        showPlaylistGuideIfNeeded();
    }

    private void showPlaylistGuideIfNeeded() {
        if (playlistPageShown && forYouSelected && currentPage == 0
                && !AppSettings.getInstance().getBoolean("playlist_guide_shown", false)) {
            AppSettings.getInstance().putBoolean("playlist_guide_shown", true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_guide_container, new PlaylistGuideFragment(), GUIDE_TAG).commit();
            // The playback bar stays hidden under the guide until back removes it.
            setBottomBarEnabled(false);
        }
    }

    /**
     * The location view follows the list of the library page; other pages hide it.
     */
    @Override
    public void updateLayout() {
        Fragment page = getSupportFragmentManager().findFragmentByTag(PAGE_TAGS[0]);
        // Needs page 0 current, the library page reported as shown, and a MainFragment under its
        // tag.
        if (currentPage == 0 && mainFragmentShown && page instanceof MainFragment) {
            ((MainFragment) page).bindFloatingButton(null, locationView);
        } else {
            locationView.setAllowShown(false);
        }
    }

    /**
     * Back first closes the playlist guide (its button closes it the same way).
     */
    @Override
    public void onBackPressed() {
        Fragment guide = getSupportFragmentManager().findFragmentByTag(GUIDE_TAG);
        if (guide != null) {
            // Back removes the guide and restores the playback bar instead of leaving the screen.
            getSupportFragmentManager().beginTransaction().remove(guide).commit();
            setBottomBarEnabled(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_tab_music) {
            setCurrentPage(0);
        } else if (id == R.id.main_tab_video) {
            setCurrentPage(1);
        } else if (id == R.id.main_tab_me) {
            setCurrentPage(2);
        } else if (id == R.id.main_search) {
            ActivitySearch.open(this);
        } else if (id == R.id.main_more) {
            // "More" goes to the current page or, for the library page, to its inner current
            // fragment, and the button itself is passed to onViewVisible.
            Fragment page = getSupportFragmentManager().findFragmentByTag(PAGE_TAGS[currentPage]);
            if (page instanceof MainFragment) {
                page = ((MainFragment) page).getCurrentFragment();
            }
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).onViewVisible(view);
            }
        }
    }

    @Override
    public void onQueueLoaded() {
        super.onQueueLoaded();
        // Runs after the base handling, once the saved queue is loaded.
        DialogUtil.showIfNeeded(this);
    }

    @Override
    public void onUpdateStateChanged(UpdateEvent event) {
        // The badge shows only while the me page has never been created in this fragment manager.
        if (event.hasNewVersion() && getSupportFragmentManager().findFragmentByTag(PAGE_TAGS[2]) == null) {
            setMenuBadgeVisible(true);
        }
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object tag, View view) {
        // Bottom tabs get a selected-state colour list built from the skin's secondary text and
        // secondary colours, so their colour follows setSelected.
        if ("mainBottomTab".equals(tag)) {
            ((TextView) view).setTextColor(ColorStateUtil.createSelectedStateList(skin.getSecondaryTextColor(), skin.getSecondaryColor()));
            return true;
        }
        return super.applySkin(skin, tag, view);
    }

    @Override
    protected int getPanelColor(SkinConfig skin) {
        // The panel colour comes from resources whatever the skin.
        return ContextCompat.getColor(this, R.color.start_panel);
    }
}
