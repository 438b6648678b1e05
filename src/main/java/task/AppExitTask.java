/*
 * Pauses playback, then finishes each listening Activity; other listeners stay untouched.
 */
package task;

import android.app.Activity;

import java.util.ArrayList;

import player.MusicPlayer;
import ui.PlayQueueListener;

/**
 * Quits the app: pauses playback and finishes every screen that listens to the player (every
 * BaseActivity registers itself there).
 */
public class AppExitTask {

    public void exit() {
        MusicPlayer player = MusicPlayer.getInstance();
        // Toggling only while playing makes it a pause, never a start.
        if (player.isPlaying()) {
            player.togglePlayPause();
        }
        // Iterates a copy, so a listener leaving the list while its screen finishes cannot disturb
        // the loop.
        for (PlayQueueListener listener : new ArrayList<>(player.getListeners())) {
            if (listener instanceof Activity) {
                ((Activity) listener).finish();
            }
        }
    }
}
