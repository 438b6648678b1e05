/*
 * Shows the sleep timer and lets the user start or cancel it. Each entry of the
 * start_sleep_minutes array becomes a tap target that starts PlaybackManager's timer with minutes
 * × 60000 ms. The activity is registered as a PlaybackManager listener from initView until
 * onDestroy, and updateSleepTimer renders each state it reports. The exit box reads and writes the
 * saved end mode.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import common.TimeFormatUtil;
import helper.AppSettings;
import playback.PlaybackManager;
import utils.StatusBarUtil;

/**
 * The sleep timer: a duration starts PlaybackManager's timer, "Turn off" cancels it, and the
 * screen shows the time left. The box chooses what happens at the end: AppSettings
 * "sleep_end_mode" 0 stops playback, 1 also quits the app.
 */
public class ActivitySleep extends BaseActivity implements PlaybackManager.PlaybackListener {

    private TextView stateView;
    private View cancelButton;

    @Override
    protected int getLayoutId() {
        return R.layout.start_activity_sleep;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.sleep_status_bar_space));
        findViewById(R.id.sleep_back).setOnClickListener(v -> finish());
        stateView = findViewById(R.id.sleep_state);
        ViewGroup durations = findViewById(R.id.sleep_durations);
        // Example: an entry of 30 starts a timer of 30 × 60000 = 1,800,000 ms.
        for (int minutes : getResources().getIntArray(R.array.start_sleep_minutes)) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.start_item_sleep, durations, false);
            item.setText(getString(R.string.start_sleep_minutes, minutes));
            // The long literal makes the multiplication run in long.
            item.setOnClickListener(v -> PlaybackManager.getInstance().startSleepTimer(minutes * 60000L));
            durations.addView(item);
        }
        cancelButton = findViewById(R.id.sleep_cancel);
        cancelButton.setOnClickListener(v -> PlaybackManager.getInstance().cancelSleepTimer());
        SelectBox exitBox = findViewById(R.id.sleep_exit);
        // Checked when the saved end mode is 1, and every change is saved at once as 1 or 0.
        exitBox.setSelected(AppSettings.getInstance().getSleepEndMode() == 1);
        exitBox.setOnSelectChangedListener((box, fromUser, selected) -> AppSettings.getInstance().putInt("sleep_end_mode", selected ? 1 : 0));
        // Paired with removeListener in onDestroy so the singleton does not keep this screen after
        // it closes.
        PlaybackManager.getInstance().addListener(this);
        // Draws the current state right away instead of waiting for the next callback.
        updateSleepTimer(PlaybackManager.getInstance().getSleepState(), PlaybackManager.getInstance().getSleepRemainingTime());
    }

    @Override
    protected void onDestroy() {
        PlaybackManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void updateSleepTimer(int sleepType, long time) {
        if (sleepType == PlaybackManager.SLEEP_COUNTING) {
            // While counting, time is the remaining time, narrowed to int for TimeFormatUtil.
            stateView.setText(getString(R.string.start_sleep_remaining, TimeFormatUtil.formatDuration((int) time)));
        } else if (sleepType == PlaybackManager.SLEEP_SONG_END) {
            // In song-end mode the text tells what will happen at the end, read from the saved end
            // mode.
            stateView.setText(AppSettings.getInstance().getSleepEndMode() == 0 ? R.string.sleep_end_stop : R.string.sleep_end_exit);
        } else {
            stateView.setText(R.string.start_sleep_off);
        }
        // Turn off is enabled for any state except SLEEP_OFF.
        cancelButton.setEnabled(sleepType != PlaybackManager.SLEEP_OFF);
    }
}
