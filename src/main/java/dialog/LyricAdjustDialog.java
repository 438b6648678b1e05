/*
 * A dialog that shifts the current song's lyric offset in steps of 100 and shows it in seconds in
 * its title. The back and forward buttons report through onFastForward, and undo resets the offset
 * to zero. Every change goes through applyOffset. It checks the song, mutates it with a callback,
 * refreshes the title and posts a MusicChangeEvent. It then schedules the database write after
 * 1500 ms under a per-song key. onMusicChanged keeps the title in step when the playing song
 * changes.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import audio.mp3player.music.player.R;

import base.BaseContentDialog;

import event.MusicChangeEvent;

import widget.FastForwardTouchListener;

import com.prisario.music.entity.Music;

import data.MusicDatabase;

import player.MusicPlayer;

import task.TaskCenter;

import util.Callback;
import util.DrawableUtil;
import util.ToastUtils;
import util.ViewUtil;

import skin.SkinConfig;

public class LyricAdjustDialog extends BaseContentDialog implements View.OnClickListener, FastForwardTouchListener.OnFastForwardListener {

    private TextView titleView;

    /**
     * Both labels are loaded in createContentView; updateOffsetText reads them only after
     * titleView is set.
     */
    private String normalLabel;
    private String progressLabel;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        if ("dialogLyricButton".equals(tag)) {
            // The cast is unchecked, so this tag may only be put on AppCompatTextView views. Index
            // 1 of getCompoundDrawables is the top drawable, which must exist for the tint.
            AppCompatTextView textView = (AppCompatTextView) view;
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], config.getTextColor());
            textView.setTextColor(config.getTextColor());
            ViewUtil.setBackground(textView, DrawableUtil.createSelector(0, config.getBorderColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(config.getTextColor());
                ViewUtil.setBackground(view, DrawableUtil.createSelector(0, config.getBorderColor()));
            }
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Also called once from createContentView to fill the title for the song already playing.
        updateOffsetText(music.getLyricOffset());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lrc_time_undo) {
            // resetOffset returns false when the offset is already 0, so nothing is redrawn,
            // posted or saved.
            applyOffset(music-> resetOffset(music));
        } else if (view.getId() == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View view) {
        // Touches on any other view leave this null and are ignored.
        Callback<Music> listener = null;
        if (view.getId() == R.id.lrc_time_back) {
            listener = music-> decreaseOffset(music);
        } else if (view.getId() == R.id.lrc_time_forward) {
            listener = music-> increaseOffset(music);
        }
        if (listener != null) {
            applyOffset(listener);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        progressLabel = activity.getString(R.string.lrc_progress);
        normalLabel = activity.getString(R.string.lrc_time_normal);
        titleView = contentView.findViewById(R.id.lyric_adjust_title);
        contentView.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        contentView.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both step buttons share this dialog as their listener; onFastForward tells them apart by
        // view id.
        contentView.findViewById(R.id.lrc_time_back).setOnTouchListener(new FastForwardTouchListener(100L, this));
        contentView.findViewById(R.id.lrc_time_forward).setOnTouchListener(new FastForwardTouchListener(100L, this));
        // Must come after titleView and the labels are assigned, or updateOffsetText would skip or
        // show null labels.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        return contentView;
    }

    /**
     * Returns whether the offset changed, which applyOffset uses to decide whether to update and
     * save.
     */
    private static boolean resetOffset(Music music) {
        if (music.getLyricOffset() != 0) {
            music.setLyricOffset(0);
            return true;
        }
        return false;
    }

    private static boolean decreaseOffset(Music music) {
        // For example, an offset of 0 becomes -100, shown as "-0.1s". This always reports a
        // change.
        music.setLyricOffset(music.getLyricOffset() - 100);
        return true;
    }

    private static boolean increaseOffset(Music music) {
        music.setLyricOffset(music.getLyricOffset() + 100);
        return true;
    }

    private static void adjustLyricOffset(int id, int offset) {
        MusicDatabase.getInstance().updateLyricOffset(id, offset);
    }

    private void applyOffset(Callback<Music> callback) {
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        // With no valid song playing, a toast is shown and the offset is left alone.
        if (!music.isValid()) {
            ToastUtils.show(activity, R.string.no_music_playing);
            return;
        }
        if (callback.call(music)) {
            updateOffsetText(music.getLyricOffset());
            MusicPlayer.getInstance().postEvent(new MusicChangeEvent(music));
            // Copied into finals so the delayed write stores the id and offset as of this call.
            final int id = music.getId();
            final int offset = music.getLyricOffset();
            // saving is debounced per song so repeated taps write once
            TaskCenter.postDelayed("lyric_offset_" + id, () -> adjustLyricOffset(id, offset), 1500L);
        }
    }

    private void updateOffsetText(int offset) {
        // titleView is null until createContentView has run.
        if (titleView != null) {
            // Offsets are in thousandths of a second for display. For example, 0 shows
            // normalLabel, -1500 gives "-1.5s" with the minus from the number itself, and 300
            // gives "+0.3s".
            String adjustTime = offset == 0 ? normalLabel : offset < 0 ? String.valueOf(offset / 1000.0f) + "s" :
                    "+" + offset / 1000.0f + "s";
            titleView.setText(progressLabel + " : " + adjustTime);
        }
    }
}
