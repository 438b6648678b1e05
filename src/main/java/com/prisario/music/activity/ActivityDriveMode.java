/*
 * Shows the player's current song and playing state. initView reads them once, and the overridden
 * onMusicChanged and onPlayingChanged keep them up to date after that. Every button sends its
 * click to the one onClick, which picks the action by view id and calls MusicPlayer.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import dialog.PlayQueueDialog;
import player.MusicPlayer;
import utils.StatusBarUtil;

/**
 * Drive mode: the current song in large type with big previous, play/pause and next buttons;
 * the queue button shows the play queue over the artwork (PlayQueueDialog).
 */
public class ActivityDriveMode extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView artistView;
    private View playButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDriveMode.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_activity_drive_mode;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.drive_status_bar_space));
        titleView = findViewById(R.id.drive_title);
        artistView = findViewById(R.id.drive_artist);
        playButton = findViewById(R.id.drive_play_pause);
        playButton.setOnClickListener(this);
        findViewById(R.id.drive_back).setOnClickListener(this);
        findViewById(R.id.drive_previous).setOnClickListener(this);
        findViewById(R.id.drive_next).setOnClickListener(this);
        findViewById(R.id.drive_queue).setOnClickListener(this);
        // The callbacks fire only on change, so the state at the moment the screen opens is read
        // directly.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        onPlayingChanged(MusicPlayer.getInstance().isPlaying());
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // An invalid music shows the "no song" text instead of a title, but its artist is still
        // shown.
        titleView.setText(music.isValid() ? music.getTitle() : getString(R.string.start_no_song));
        artistView.setText(music.getArtist());
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // The selected state tells the button which drawable state to use, so one view can show
        // either play or pause.
        playButton.setSelected(playing);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // An id that matches none of these branches is ignored.
        if (id == R.id.drive_back) {
            finish();
        } else if (id == R.id.drive_previous) {
            MusicPlayer.getInstance().previous();
        } else if (id == R.id.drive_play_pause) {
            MusicPlayer.getInstance().togglePlayPause();
        } else if (id == R.id.drive_next) {
            MusicPlayer.getInstance().next();
        } else if (id == R.id.drive_queue) {
            // Shown as a fragment dialog, so the play queue stays over this screen.
            PlayQueueDialog.newInstance().show(getSupportFragmentManager(), "PlayQueueDialog");
        }
    }
}
