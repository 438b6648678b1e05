/*
 * Both helpers are stateless. nextMode reads the current mode from MusicPlayer but does not set
 * it; applying the result is left to the caller.
 */
package mode;

import audio.mp3player.music.player.R;
import player.MusicPlayer;

/**
 * The mode button's icon for each play mode, and the mode a tap on it switches to: the modes
 * follow each other in their declared order, the last one going back to the first.
 */
public class PlayModeUtils {

    public static int getModeIcon(PlayMode mode) {
        switch (mode) {
            case LOOP_ONE:
                return R.drawable.player_mode_loop_one;
            case SHUFFLE:
                return R.drawable.player_mode_shuffle;
            // LOOP_ALL, and any mode without its own case, gets the loop-all icon.
            default:
                return R.drawable.player_mode_loop_all;
        }
    }

    public static PlayMode nextMode() {
        PlayMode[] modes = PlayMode.values();
        // With three modes, LOOP_ALL (0) gives 1, which is LOOP_ONE, and SHUFFLE (2) gives 3 % 3 =
        // 0, which is LOOP_ALL again.
        return modes[(MusicPlayer.getInstance().getPlayMode().ordinal() + 1) % modes.length];
    }
}
