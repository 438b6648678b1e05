/*
 * Fills the hooks of MusicCheckActivity. It gives the starting check, the song list and the action
 * labels. It then runs the chosen action on the checked songs. Both the song list and the play
 * action read the same set from the intent.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.MusicDatabase;
import dialog.BaseDialog;
import player.MusicPlayer;
import task.MusicDeleteTask;

/**
 * Select mode of a set: its songs with check boxes, and the list actions the menus offer for
 * the checked ones: play them, add them to a playlist, delete their files.
 */
public class ActivityEdit extends MusicCheckActivity {

    /**
     * selected, if not null, starts checked.
     */
    public static void open(Activity activity, MusicSet set, Music selected) {
        Intent intent = new Intent(activity, ActivityEdit.class);
        intent.putExtra("set", set);
        intent.putExtra("music", selected);
        activity.startActivity(intent);
    }

    @Override
    protected Music getInitialSelection() {
        // Null when open was called without a selection, so nothing starts checked.
        return getIntent().getParcelableExtra("music");
    }

    @Override
    protected List<Music> loadMusics() {
        MusicSet set = getIntent().getParcelableExtra("set");
        // Called by the base class; the set comes from open.
        return MusicDatabase.getInstance().getMusicList(set);
    }

    @Override
    protected int[] getActions() {
        // These string resource ids also serve as the action ids that onAction compares.
        return new int[]{R.string.operation_play, R.string.add_to_list, R.string.delete};
    }

    @Override
    protected void onAction(int action, List<Music> selected) {
        if (action == R.string.operation_play) {
            // Precondition: selected is not empty, because playback starts at its first song.
            MusicPlayer.getInstance().playList(getIntent().<MusicSet>getParcelableExtra("set"), selected, selected.get(0), 1);
        } else if (action == R.string.add_to_list) {
            ActivityPlaylistSelect.startForSave(this, selected, true);
        } else {
            BaseDialog.newInstanceWithData(1, new MusicDeleteTask().setMusicList(selected)).show(getSupportFragmentManager(), null);
        }
    }
}
