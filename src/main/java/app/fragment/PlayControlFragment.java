/*
 * Drives the now-playing control page: it mirrors MusicPlayer state into the title, artwork, seek
 * bar, time labels and buttons, and turns clicks and drags back into player calls. The overridden
 * callbacks for track, progress, play state and mode update the views, EventBus delivers
 * effect-group changes, and onEventReceived handles updates to the shown track. onViewCreated
 * pulls the current player state once so the page is correct before any callback arrives. The
 * field music holds the track on screen and is read by the progress guard, the click handlers and
 * the album-save long press.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareUtils;
import com.lb.library.AndroidUtil;

import dialog.MusicDetailDialog;
import dialog.TempoDialog;

import helper.AppSettings;
import helper.EffectManager;
import helper.FavoriteAnimator;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import data.BackgroundExecutor;
import data.MusicDatabase;

import player.ImageSaver;
import player.MusicPlayer;

import util.ColorStateUtil;
import util.MusicUtils;
import util.ScreenUtil;
import util.DrawableUtil;
import util.ViewUtil;

import mode.PlayModeUtils;

import equalizer.EqualizerManager;

import event.EffectGroupEvent;
import event.MusicChangeEvent;

import artwork.ArtworkLoader;

import skin.SkinConfig;
import skin.ThemeManager;

import artwork.AlbumArtUtils;

import visualizer.VisualizerManager;

/**
 * Player control page. It shows the current track, its progress and the transport buttons, and
 * restyles its seek bar and play button when the skin changes. When visual effects are on, the
 * chosen one (AppSettings effect index) is drawn over the artwork from the player's waveform.
 */
public class PlayControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VisualizerManager.VisualizerListener {

    private SquareImageView albumImage;
    private TextView nameText;
    private TextView artistText;
    private ImageView favoriteButton;
    private ImageView effectButton;
    private ImageView tempoButton;
    private TextView currTimeText;
    private TextView totalTimeText;
    private SeekBar progressBar;
    private ImageView modeButton;
    private ImageView playPauseButton;
    private EffectView visualEffect;
    /**
     * Track currently on screen, set only by onMusicChanged; an id of -1 is treated as no playable
     * track by both onMusicChanged and onProgressChanged.
     */
    private Music music;

    private void openAlbum(MusicSet musicSet) {
        ActivityAlbumMusic.start(activity, musicSet, true, false);
    }

    /**
     * Runs on a BackgroundExecutor thread from the artist click, so the database lookup stays off
     * the UI thread and only the activity start is posted back to it.
     */
    private void openAlbumOf(final Music music) {
        MusicSet set = MusicDatabase.getInstance().getMusicSet(-4, music.getArtist());
        activity.runOnUiThread(() -> openAlbum(set));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_control;
    }

    /**
     * Handles two skin tags itself and returns true so the base skinning leaves those views alone;
     * every other tag goes to the superclass. The play button takes its fill from the current
     * theme and its icon color from skinConfig.
     */
    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, final View view) {
        if ("seekBar".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skinConfig.getSecondaryColor());
            seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(0x80ffffff, skinConfig.getSecondaryColor(), 4));
            return true;
        }
        if ("musicPlayPauseButton".equals(tag)) {
            ViewUtil.setBackground(view, DrawableUtil.createPlayButtonDrawable(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor(), skinConfig.getTextColor()));
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        playPauseButton.setSelected(playing);
        visualEffect.setPlayState(playing);
    }

    /**
     * Frames that arrive while the player is paused are dropped, so the effect keeps its last
     * drawn state.
     */
    @Override
    public void onVisualizerData(byte[] data) {
        if (MusicPlayer.getInstance().isPlaying()) {
            visualEffect.updateData(data);
        }
    }

    /**
     * Effect visibility and style are read again on every resume, so a change made elsewhere shows
     * up on return. The color comes from the EffectManager entry at the same index as the
     * drawable. The visualizer listener is added only when effects are on, while onPause removes
     * it either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean on = AppSettings.getInstance().isEffectEnabled();
        visualEffect.setVisibility(on ? View.VISIBLE : View.GONE);
        if (on) {
            int index = AppSettings.getInstance().getEffectIndex();
            visualEffect.setEffectDrawable(index);
            visualEffect.setColor(getResources().getColor(EffectManager.getEffects().get(index).colorRes));
            VisualizerManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VisualizerManager.getInstance().removeListener(this);
    }

    /**
     * Only a MusicChangeEvent whose track matches the one on screen (by MusicUtils.isSame)
     * refreshes the bar's range and the total-time label; events for other tracks are ignored.
     */
    @Override
    public void onEventReceived(Object event) {
        if (event instanceof MusicChangeEvent) {
            MusicChangeEvent musicChangeEvent = (MusicChangeEvent) event;
            Music music = musicChangeEvent.getMusic();
            if (MusicUtils.isSame(music, this.music)) {
                progressBar.setMax(music.getDuration());
                totalTimeText.setText(ImageSaver.formatTime(music.getDuration()));
            }
        }
    }

    @Override
    public void updateModeIcon() {
        modeButton.setImageResource(PlayModeUtils.getModeIcon(MusicPlayer.getInstance().getPlayMode()));
    }

    /**
     * Skips updates while no track or the id -1 track is shown, since onMusicChanged then leaves
     * the bar disabled at zero. While the thumb is pressed the bar stays where the finger put it,
     * but the time label still follows the player.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (music == null || music.getId() == -1) {
            return;
        }
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currTimeText.setText(ImageSaver.formatTime(progress));
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        albumImage = contentView.findViewById(R.id.music_play_album);
        albumImage.setSquare(new SquareUtils.Square() {
            @Override
            public int[] measure(int widthSpec, int heightSpec) {
                // In landscape the square takes the full smaller dimension, with no ratio applied.
                if (ScreenUtil.isLandscape(activity)) {
                    int size = Math.min(widthSpec, heightSpec);
                    size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
                    return new int[]{size, size};
                }
                // Wider screens show the artwork at a smaller share of the available space
                float ratio = 0.9f;
                int screenWidth = ScreenUtil.getScreenWidthDp(activity);
                // Worked example: a 411 dp wide screen fails the first two tests and takes 0.76,
                // so a smaller side of 1000 gives 760. Exactly 600 dp gets 0.72 and exactly 480 dp
                // gets 0.76 because those tests are strict; below 360 dp the 0.9 default stays.
                if (screenWidth > 600) {
                    ratio = 0.66f;
                } else if (screenWidth > 480) {
                    ratio = 0.72f;
                } else if (screenWidth >= 380) {
                    ratio = 0.76f;
                } else if (screenWidth >= 360) {
                    ratio = 0.8f;
                }
                int size = Math.min(widthSpec, heightSpec);
                size = (int) (ratio * size);
                size = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
                return new int[]{size, size};
            }
        });
        // The save screen opens only when artwork is loaded; returning false otherwise leaves the
        // long press unconsumed.
        albumImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (AlbumArtUtils.hasArtwork(albumImage)) {
                    ActivityAlbumSave.start(activity, albumImage, music);
                    return true;
                }
                return false;
            }
        });

        nameText = contentView.findViewById(R.id.music_play_name);
        artistText = contentView.findViewById(R.id.music_play_artist);
        nameText.setOnClickListener(this);
        artistText.setOnClickListener(this);
        favoriteButton = contentView.findViewById(R.id.music_play_favorite);
        effectButton = contentView.findViewById(R.id.music_play_effect);
        tempoButton = contentView.findViewById(R.id.music_play_tempo);
        favoriteButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        tempoButton.setOnClickListener(this);
        contentView.findViewById(R.id.music_play_equalizer).setOnClickListener(this);
        currTimeText = contentView.findViewById(R.id.music_play_curr_time);
        totalTimeText = contentView.findViewById(R.id.music_play_total_time);
        progressBar = contentView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        modeButton = contentView.findViewById(R.id.control_mode);
        playPauseButton = contentView.findViewById(R.id.control_play_pause);
        visualEffect = contentView.findViewById(R.id.music_play_visual_effect);
        modeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        contentView.findViewById(R.id.control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.control_next).setOnClickListener(this);
        contentView.findViewById(R.id.music_play_details).setOnClickListener(this);
        contentView.findViewById(R.id.music_play_add_to).setOnClickListener(this);
        // The seek-step buttons are decided once per view creation, so changing the setting takes
        // effect the next time this view is built; when off, both are removed from layout.
        if (AppSettings.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView forwardView = contentView.findViewById(R.id.control_forward);
            forwardView.setImageResource(ImageSaver.getForwardIcon());
            forwardView.setOnClickListener(this);
            ImageView backwardView = contentView.findViewById(R.id.control_backward);
            backwardView.setImageResource(ImageSaver.getBackwardIcon());
            backwardView.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            contentView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }
        // Effect and tempo icons are white normally and use the theme's secondary color when
        // selected; onEffectGroupChanged and onPageOffsetChanged set those selected states.
        int selectedColor = ThemeManager.getInstance().getCurrentTheme().getSecondaryColor();
        ImageViewCompat.setImageTintList(effectButton, ColorStateUtil.createSelectedStateList(Color.WHITE, selectedColor));
        ImageViewCompat.setImageTintList(tempoButton, ColorStateUtil.createSelectedStateList(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getSecondaryColor()));
        // This runs before onProgressChanged. The guard there reads this.music, and the bar's max
        // must be set before its progress.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
        // The remaining initial calls copy the player's mode, play state and effect state into the
        // fresh views before any callback fires.
        updateModeIcon();
        onPlayingChanged(MusicPlayer.getInstance().isPlaying());
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.FLAG_ENABLE));
        // Registered last, after every view is bound, because a delivered event touches
        // effectButton; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Ends a drag: hands touch interception back to the parent MusicPlayFragment and snaps the bar
     * to the player's real position, since progress was not applied to the bar while it was
     * pressed.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Fragment parent = getParentFragment();
        if (parent instanceof MusicPlayFragment) {
            ((MusicPlayFragment) parent).setDisallowIntercept(false);
        }
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
    }

    /**
     * Asks the parent MusicPlayFragment not to intercept touches while the thumb is dragged, so
     * the drag stays with the seek bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Fragment parent = getParentFragment();
        if (parent instanceof MusicPlayFragment) {
            ((MusicPlayFragment) parent).setDisallowIntercept(true);
        }
    }

    /**
     * The track must be non-null, as its fields are read at once. An id of -1 resets both labels
     * and the bar to zero, disables the bar and returns before the favorite and duration lines.
     * For a real track the bar max becomes its duration, while the position itself comes from
     * onProgressChanged.
     */
    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        nameText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        ArtworkLoader.loadMusicArtwork(albumImage, music, R.drawable.vector_default_music);
        if (music.getId() == -1) {
            favoriteButton.setSelected(false);
            totalTimeText.setText(ImageSaver.formatTime(0));
            currTimeText.setText(ImageSaver.formatTime(0));
            progressBar.setEnabled(false);
            progressBar.setMax(0);
            progressBar.setProgress(0);
            return;
        }
        favoriteButton.setSelected(music.isFavorite());
        totalTimeText.setText(ImageSaver.formatTime(music.getDuration()));
        progressBar.setEnabled(true);
        progressBar.setMax(music.getDuration());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. The setProgress calls from onProgressChanged arrive with fromUser
        // false, so they never feed back into seekTo.
        if (fromUser) {
            MusicPlayer.getInstance().seekTo(progress, false);
        }
    }

    /**
     * The null check covers a call before onViewCreated has bound the button. The tempo button is
     * selected only on a selected page whose offsets are not both 0.5; for example, 0.5 and 0.3
     * selects it, while 0.5 and 0.5 clears it.
     */
    @Override
    public void onPageOffsetChanged(boolean isSelected, float xOffset, float yOffset) {
        if (tempoButton != null) {
            tempoButton.setSelected(isSelected && (xOffset != 0.5f || yOffset != 0.5f));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_play_add_to:
                ActivityPlaylistSelect.start(activity, music);
                break;
            case R.id.music_play_artist: {
                // The track is captured before the background hop, so a track change during the
                // lookup cannot swap which artist opens; tracks without an artist open nothing.
                Music current = this.music;
                if (current != null && current.hasArtist()) {
                    BackgroundExecutor.execute(() -> openAlbumOf(current));
                }
                break;
            }
            case R.id.music_play_details:
                MusicDetailDialog.newInstance(music, activity.getString(R.string.details)).show(activity.getSupportFragmentManager(), null);
                break;
            case R.id.music_play_favorite:
                if (MusicPlayer.getInstance().toggleFavorite(music)) {
                    FavoriteAnimator.getInstance().play(favoriteButton);
                }
                break;
            case R.id.music_play_effect:
                AndroidUtil.start(activity, ActivityEffectGroup.class);
                break;
            case R.id.music_play_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.control_mode:
                // This click only sets the mode on the player; the icon changes through
                // updateModeIcon.
                MusicPlayer.getInstance().setPlayMode(PlayModeUtils.nextMode());
                break;
            case R.id.control_previous:
                MusicPlayer.getInstance().previous();
                break;
            case R.id.control_play_pause:
                MusicPlayer.getInstance().togglePlayPause();
                break;
            case R.id.control_next:
                MusicPlayer.getInstance().next();
                break;
            case R.id.music_play_tempo:
                TempoDialog.newInstance().show(getDialogFragmentManager(), null);
                break;
            case R.id.control_forward:
                // Both step sizes come from ImageSaver; these buttons only have a listener when
                // the setting was on at view creation.
                MusicPlayer.getInstance().seekBy(ImageSaver.getForwardStep(), false);
                break;
            case R.id.control_backward:
                MusicPlayer.getInstance().seekBy(ImageSaver.getBackwardStep(), false);
                break;
        }
    }

    /**
     * Unregisters before the base teardown, pairing with the register at the end of onViewCreated
     * so no event reaches released views.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Reacts only to the enable flag, setting the effect button's selected state from
     * EqualizerManager; onViewCreated also calls it directly with a FLAG_ENABLE event for the
     * initial state.
     */
    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        if (event.isEnableChanged()) {
            effectButton.setSelected(EqualizerManager.getInstance().isEffectEnabled());
        }
    }
}
