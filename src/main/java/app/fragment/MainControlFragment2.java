/*
 * Shows the current track's title, artist, favorite state, progress and times, and sends user
 * actions to the shared MusicPlayer singleton. onMusicChanged stores the track in the music field,
 * and both progress handlers and the favorite click read that field. Until a track arrives,
 * progress shows zero. A user drag on the seek bar comes back through the SeekBar listener and
 * seeks the player, and the thumb is not moved by the player while the bar is pressed. Skin colors
 * are applied by view tag in applySkin.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import player.ImageSaver;
import player.MusicPlayer;

import util.ColorStateUtil;
import util.DrawableUtil;

import helper.FavoriteAnimator;

import skin.SkinConfig;

import base.BaseFragment;

public class MainControlFragment2 extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar progressBar;
    private ImageView favoriteButton;
    private ImageView playPauseButton;
    private TextView titleView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private Music music;

    /**
     * Attaches an empty Bundle as arguments. Nothing in this fragment reads them.
     */
    public static MainControlFragment2 newInstance() {
        MainControlFragment2 mainControlFragment = new MainControlFragment2();
        Bundle bundle = new Bundle();
        mainControlFragment.setArguments(bundle);
        return mainControlFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public boolean applySkin(SkinConfig skin, Object viewTag, View view) {
        if ("seekBar".equals(viewTag)) {
            int colorBg = skin.isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(colorBg, skin.getSecondaryColor(), 30));
            seekBar.setThumbColor(skin.getSecondaryColor());
            return true;
        } else if ("mainControlFavorite".equals(viewTag)) {
            // The favorite tint follows the selected state, which onMusicChanged sets from
            // isFavorite.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectedStateList(skin.getTextColor(), 0xFFFF5A5A));
            return true;
        }
        return super.applySkin(skin, viewTag, view);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onViewCreated(View contentView, LayoutInflater layoutInflater, Bundle bundle) {
        // All views must be bound here before the direct onPlayingChanged call below, because it
        // writes to playPauseButton.
        progressBar = contentView.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        favoriteButton = contentView.findViewById(R.id.main_control_favorite);
        playPauseButton = contentView.findViewById(R.id.main_control_play_pause);
        titleView = contentView.findViewById(R.id.main_control_title);
        artistView = contentView.findViewById(R.id.main_control_artist);
        currentTimeView = contentView.findViewById(R.id.main_control_curr_time);
        totalTimeView = contentView.findViewById(R.id.main_control_total_time);

        playPauseButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        contentView.findViewById(R.id.main_control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.main_control_next).setOnClickListener(this);
        contentView.setOnClickListener(this);

        // Reads the play state straight from the player when the views are created, instead of
        // waiting for the next onPlayingChanged call.
        onPlayingChanged(MusicPlayer.getInstance().isPlaying());
        refreshContent();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the previous title, artist and bar stay on screen.
        if (music != null) {
            // The max is the track duration, so later progress values passed to setProgress and
            // formatTime use the same scale.
            progressBar.setMax(music.getDuration());
            totalTimeView.setText(ImageSaver.formatTime(music.getDuration()));
            if (!music.isSeekable()) {
                progressBar.setEnabled(false);
                // Non-seekable tracks stay at 0, and onProgressChanged keeps them there.
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            favoriteButton.setSelected(music.isFavorite());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            // Stored last; both onProgressChanged methods and the favorite click all read this
            // field.
            this.music = music;
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // Without a seekable track, the bar is reset to 0 of 100 and the time text to
        // formatTime(0). This also replaces the duration max set in onMusicChanged.
        if (music == null || !music.isSeekable()) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(ImageSaver.formatTime(0L));
        } else {
            // While the user holds the bar, the player's position does not move the thumb, yet the
            // time text still follows it. For example, with the thumb pressed and progress 30000,
            // only currentTimeView changes.
            if (!progressBar.isPressed()) {
                progressBar.setProgress(progress);
            }
            currentTimeView.setText(ImageSaver.formatTime(progress));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user seek, so progress pushed in by onProgressChanged does not go
        // back to the player.
        if (fromUser) {
            // A track whose id is -1 is never sought, even when the change came from the user.
            if (music != null && music.getId() != -1) {
                MusicPlayer.getInstance().seekTo(progress, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_control_favorite:
                // music is still null until onMusicChanged receives a track. The animation runs only
                // when toggleFavorite returns true.
                if (MusicPlayer.getInstance().toggleFavorite(music)) {
                    FavoriteAnimator.getInstance().play(v);
                }
                break;
            case R.id.main_control_previous:
                MusicPlayer.getInstance().previous();
                break;
            case R.id.main_control_play_pause:
                MusicPlayer.getInstance().togglePlayPause();
                break;
            case R.id.main_control_next:
                MusicPlayer.getInstance().next();
                break;
            // Only the four buttons and the content view have this listener, so the default branch
            // handles taps on the content view and opens MusicPlayActivity.
            default:
                AndroidUtil.start(activity, MusicPlayActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pulls the position directly from the player so the bar and time catch up when the screen
        // resumes, without waiting for the next progress callback.
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
    }
}
