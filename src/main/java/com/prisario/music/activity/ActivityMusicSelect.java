/*
 * Lists every song in the library (getMusicList(-1)) for checking and, on save, hands the checked
 * songs and the playlist from the "set" extra to the database on a background thread. The outcome
 * is then shown as a toast on the main thread, the player is told its lists changed, and the
 * screen closes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;
import player.MusicPlayer;
import util.TaskRunner;
import util.ToastUtils;

/**
 * Adds songs of the library to a playlist: every song with a check box; save adds the checked
 * ones the playlist lacks and closes the screen.
 */
public class ActivityMusicSelect extends MusicCheckActivity {

    /**
     * The target playlist travels as a parcelable under "set"; onAction reads it back when save is
     * tapped.
     */
    public static void open(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityMusicSelect.class);
        intent.putExtra("set", set);
        activity.startActivity(intent);
    }

    @Override
    protected List<Music> loadMusics() {
        // -1 asks for the whole library, the same call the search screen uses for all songs.
        return MusicDatabase.getInstance().getMusicList(-1);
    }

    @Override
    protected int[] getActions() {
        return new int[]{R.string.actions_save};
    }

    @Override
    protected void onAction(int action, final List<Music> selected) {
        // Read at save time; it is the playlist that receives the selected songs.
        final MusicSet set = getIntent().getParcelableExtra("set");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; false leads to the "list contains music" toast instead
                // of success.
                final boolean added = MusicDatabase.getInstance().addMusicsToPlaylist(selected, set);
                // The toast, the player refresh and finish touch the UI, so they are posted back
                // to the main thread.
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(ActivityMusicSelect.this, added ? R.string.succeed : R.string.list_contains_music);
                        MusicPlayer.getInstance().notifyMusicListChanged();
                        finish();
                    }
                });
            }
        });
    }
}
