/*
 * Puts MusicPlayFragment on screen and keeps its pages told about the current tempo and whether
 * page 1 is showing. The fragment reports page changes through onPageChanged; the page, the tempo
 * from EqualizerManager and EventBus events meet in updateTempo, which pushes them to every
 * BaseFragment nested one level inside the top fragments. The activity is registered on the
 * default EventBus from initView until onDestroy.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import audio.mp3player.music.player.R;

import app.fragment.MusicPlayFragment;

import base.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.TempoEffect;

import equalizer.EqualizerManager;

import event.EffectGroupEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import utils.StatusBarUtil;

/**
 * The now-playing screen (opened from the playback bar): hosts MusicPlayFragment with its queue,
 * control and lyric pages. The pages learn the tempo through onPageOffsetChanged(control page
 * shown, speed, pitch), with speed and pitch as fractions where 0.5 is normal: after a page
 * change, on return to the screen and on each EffectGroupEvent.
 */
public class MusicPlayActivity extends BaseActivity {

    /**
     * Starts at 1, so before any page change the pages are told the control page is shown.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.nowplaying_activity_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        // After recreation the fragment manager restores MusicPlayFragment itself; replacing it
        // again would discard the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.music_play_container, new MusicPlayFragment()).commit();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Called by MusicPlayFragment when a page is selected. Posted, so pages the pager is still
     * attaching get the tempo too.
     */
    public void onPageChanged(int position) {
        page = position;
        rootView.post(this::updateTempo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tempo may have changed while another screen was in front.
        updateTempo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        updateTempo();
    }

    private void updateTempo() {
        TempoEffect tempo = EqualizerManager.getInstance().getTempoEffect();
        // Only pages whose view exists are told; a page created later hears on the next page
        // change, resume or effect event.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof BaseFragment && child.getView() != null) {
                    ((BaseFragment) child).onPageOffsetChanged(page == 1, tempo.getSpeed(), tempo.getPitch());
                }
            }
        }
    }
}
