/*
 * Shows the detail screen of one music set, with a sliding playback panel and a floating button.
 * start packs the set and a gift-wall flag into the intent. getMusicSet resolves the set from the
 * intent, a shortcut, or a default. initView wires up the views and, on first creation only, adds
 * the detail fragment and two control fragments. updateLayout later binds the floating button to
 * whichever fragment holds the main container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.mp3player.music.player.R;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelSlideListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import base.BaseFragment;
import app.fragment.AlbumDetailFragment;
import app.fragment.MainControlFragment;
import app.fragment.MainControlFragment2;
import helper.LayoutHelper;
import helper.MusicSetProvider;
import helper.ShortcutHelper;
import skin.SkinConfig;

public class ActivityAlbumMusic extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;
    private RecyclerLocationView locationView;
    private CustomFloatingActionButton floatingButton;

    public static void start(Context context, MusicSet set, boolean newTask, boolean showGiftWall) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        intent.putExtra("KEY_SHOW_GIFT_WALL", showGiftWall);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing instance of this
        // activity; without newTask no flag is set.
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    private MusicSet getMusicSet(Intent intent) {
        // Lookup order is the parcelable extra, then the shortcut data in the same intent, then
        // the provider's default set, so launchers that carry no extra still resolve a set.
        MusicSet set = intent.getParcelableExtra("KEY_MUSIC_SET");
        set = set == null ? ShortcutHelper.getMusicSet(intent) : set;
        return set == null ? MusicSetProvider.getDefaultSet(this) : set;
    }

    @Override
    protected int getPanelColor(SkinConfig skin) {
        return getResources().getColor(R.color.play_control_background);
    }

    @Override
    public void updateLayout() {
        // Posting defers the lookup until the current view work is done, so a fragment committed
        // in initView can be found. With no fragment, the location view stays hidden.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.bindFloatingButton(floatingButton, locationView);
                } else {
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The sliding panel gets the back press first; only when it reports it did nothing does
        // the activity handle back normally.
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        LayoutHelper.setup(rootView, R.id.main_fragment_container);
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.setAutoShow(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new PanelSlideListener(slidingPanel));
        MusicSet set = getMusicSet(getIntent());
        BannerAdsContainer bannerAdsContainer = findViewById(R.id.main_adv_banner_layout);
        // Only set ids -5 and -6 switch the banner on; any other set leaves the container in its
        // default state.
        if (set.getId() == -5 || set.getId() == -6) {
            bannerAdsContainer.setAdEnable(true);
        }
        // After a recreation the fragment manager restores these fragments itself, so adding them
        // again would duplicate them. The gift-wall flag defaults to false when absent.
        if (savedInstanceState == null) {
            boolean show = getIntent().getBooleanExtra("KEY_SHOW_GIFT_WALL", false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumDetailFragment.newInstance(set, show), AlbumDetailFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlFragment2.newInstance(), MainControlFragment2.class.getSimpleName())
                    .commit();
        }
    }
}
