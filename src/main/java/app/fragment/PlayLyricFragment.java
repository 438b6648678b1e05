/*
 * Shows the lyric screen for the current track: it binds title, artist and favorite state, loads
 * lyrics into a LyricView and keeps that view's time in step with playback. onViewCreated must run
 * before the other methods because it finds the views and creates the LyricController that
 * onPlayingChanged, applyLyricStyle, onPause and onResume call without null checks. Player
 * callbacks and bus events (LyricStyle, MusicChangeEvent) feed the view and controller. The music
 * field remembers the last bound track, so the same track arriving again does not reset the lyric
 * position.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseFragment;

import lyric.LyricController;
import lyric.LyricLoader;
import event.MusicChangeEvent;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import dialog.LyricSettingDialog;
import dialog.SearchLyricDialog;

import helper.AppSettings;
import helper.FavoriteAnimator;

import player.MusicPlayer;

import util.DrawableUtil;
import util.MusicUtils;
import utils.PermissionUtils;
import util.ToastUtils;

import event.LyricStyle;

import skin.SkinConfig;

public class PlayLyricFragment extends BaseFragment implements View.OnClickListener {
    private LyricView lyricView;
    private ImageView favoriteView;
    private ImageView playPauseView;
    private TextView titleView;
    private TextView artistView;
    /**
     * Last non-null track passed to onMusicChanged; null until the first one arrives.
     */
    private Music music;
    private LyricController lyricController;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_lyric;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Returning true marks this tag as handled, so the base skin logic does not restyle the
        // play/pause background.
        if ("playPauseBg".equals(tag)) {
            // A faint translucent white
            view.setBackground(DrawableUtil.createPlayButtonDrawable(skinConfig.getSecondaryColor(), 0x1AFFFFFF));
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        super.onPlayingChanged(isPlaying);
        playPauseView.setSelected(isPlaying);
        lyricController.setPlaying(isPlaying);
    }

    @Override
    public void onEventReceived(Object message) {
        super.onEventReceived(message);
        if (message instanceof LyricStyle) {
            applyLyricStyle((LyricStyle) message);
            return;
        }
        if (message instanceof MusicChangeEvent) {
            MusicChangeEvent musicChangeEvent = (MusicChangeEvent) message;
            Music music = musicChangeEvent.getMusic();
            // The offset is applied only when the event concerns the track on screen; offset
            // changes for any other track are ignored.
            if (MusicUtils.isSame(this.music, music)) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }

    @Override
    public void onProgressChanged(int current) {
        // Progress can arrive before onViewCreated has found the lyric view, hence the null check.
        if (lyricView != null) {
            lyricView.setCurrentTime(current);
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        favoriteView = view.findViewById(R.id.music_play_lrc_favorite);
        favoriteView.setOnClickListener(this);
        view.findViewById(R.id.music_play_lrc_setting).setOnClickListener(this);
        view.findViewById(R.id.music_play_lrc_search).setOnClickListener(this);
        playPauseView = view.findViewById(R.id.music_play_lrc_play_pause);
        playPauseView.setOnClickListener(this);
        lyricView = view.findViewById(R.id.music_play_lrc_view);
        titleView = view.findViewById(R.id.music_title);
        artistView = view.findViewById(R.id.music_artist);
        this.lyricController = new LyricController(activity, lyricView);
        // The initial play state is pulled from the player rather than waiting for the next
        // playing-changed callback.
        onPlayingChanged(MusicPlayer.getInstance().isPlaying());
        // Applies the stored lyric style once when the view is built.
        applyLyricStyle(new LyricStyle(true, true, false));
    }

    /**
     * Does nothing before onViewCreated has created the controller.
     */
    public void setLyricEnabled(boolean enable) {
        if (lyricController != null) {
            lyricController.setEnabled(enable);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (music != null) {
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            if (favoriteView != null) {
                favoriteView.setSelected(music.isFavorite());
            }
            // Lyrics are reloaded on every non-null track change, even when the track is the same.
            LyricLoader.load(lyricView, music);
            if (lyricView != null) {
                // The position is reset only for a different track. Receiving the same track again
                // keeps the current time and offset.
                if (!MusicUtils.isSame(music, this.music)) {
                    lyricView.setCurrentTime(0L);
                    lyricView.setTimeOffset(music.getLyricOffset());
                }
            }
            // Assigned after the comparison above so that it compares against the previous track.
            this.music = music;
        }
    }

    /**
     * Size and color are read from AppSettings only when the style flags them, but the controller
     * always receives the whole style.
     */
    public void applyLyricStyle(LyricStyle lyricStyle) {
        if (lyricView != null) {
            if (lyricStyle.isSizeChanged()) {
                lyricView.setTextSize(AppSettings.getInstance().getLyricTextSize());
            }
            if (lyricStyle.isColorChanged()) {
                lyricView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
            }
            lyricController.applyStyle(lyricStyle);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_play_lrc_favorite:
                // The favorite animation plays only when toggleFavorite returns true.
                if (MusicPlayer.getInstance().toggleFavorite(music)) {
                    FavoriteAnimator.getInstance().play(view);
                }
                break;
            case R.id.music_play_lrc_play_pause:
                MusicPlayer.getInstance().togglePlayPause();
                break;
            case R.id.music_play_lrc_search:
                // An id of -1 is treated as no track queued: a toast is shown and no search dialog
                // opens.
                if (music.getId() == -1) {
                    ToastUtils.show(activity, R.string.no_music_enqueue);
                    return;
                }
                if (PermissionUtils.isAllowed()) {
                    SearchLyricDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
                }
                break;
            case R.id.music_play_lrc_setting:
                LyricSettingDialog.show(activity, this.lyricController.getConfig());
                break;
        }
    }

    @Override
    public void onPause() {
        // The controller is deactivated before the base class pauses.
        this.lyricController.setActive(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lyric time catches up to the player position before the controller is reactivated,
        // so the right line shows on return.
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
        this.lyricController.setActive(true);
    }

}
