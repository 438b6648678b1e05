/*
 * The controller installs itself as the view's lyric-changed listener, plus its click and
 * long-click handlers, in the constructor. setPlaying, setEnabled and setActive each store one
 * flag and recompute animation from all three, so their call order doesn't matter. active and
 * playing start false, so nothing glides until both are set.
 */
package lyric;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import dialog.LyricEditDialog;
import dialog.LyricSettingDialog;
import event.LyricStyle;
import helper.AppSettings;
import player.MusicPlayer;

/**
 * Drives the lyric view of a screen. The text glides between lines only while the song plays and
 * the view is both shown (enabled) and on a resumed screen (active); otherwise it jumps.
 * Auto-scroll follows AppSettings "lyric_auto_scroll". When the view gets a lyric without times
 * it tells an open LyricSettingDialog and remembers it for getConfig. A tap on the view without a
 * lyric, or a long press on one with a lyric, opens LyricEditDialog for the current song.
 */
public class LyricController implements LyricView.OnLyricChangedListener {
    private final BaseActivity activity;
    private final LyricView lyricView;
    private boolean enabled = true;
    private boolean active;
    private boolean playing;
    private boolean timestampError;

    public LyricController(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        lyricView.setOnLyricChangedListener(this);
        // Read once here; later changes arrive through applyStyle.
        lyricView.setAutoScroll(AppSettings.getInstance().getBoolean("lyric_auto_scroll", false));
        lyricView.setOnClickListener(v -> {
            if (lyricView.getLyric() == null) {
                openEditor();
            }
        });
        // Returning openEditor's result consumes the long press only when the editor opened.
        lyricView.setOnLongClickListener(v -> lyricView.getLyric() != null && openEditor());
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    private void update() {
        lyricView.setAnimated(enabled && active && playing);
    }

    public void applyStyle(LyricStyle lyricStyle) {
        if (lyricStyle.isAutoScrollChanged()) {
            lyricView.setAutoScroll(AppSettings.getInstance().getBoolean("lyric_auto_scroll", false));
        }
    }

    /**
     * Whether the lyric shown has no times (the "timestamp error" LyricSettingDialog.show takes).
     */
    public boolean getConfig() {
        return timestampError;
    }

    @Override
    public void onLyricChanged(Lyric lyric) {
        // Each new lyric overwrites the flag with what the dialog helper returns.
        timestampError = LyricSettingDialog.updateFromStatus(activity, lyric);
    }

    private boolean openEditor() {
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        // No editor opens for an invalid current song, and the result tells the long-click handler
        // whether anything opened. When opened from a tap, the lyric passed is null.
        if (music.isValid()) {
            LyricEditDialog.newInstance(music, lyricView.getLyric()).show(activity.getSupportFragmentManager(), null);
        }
        return music.isValid();
    }
}
