/*
 * Constant order matters, because PlayModeUtils.nextMode steps through ordinals. MusicPlayer also
 * stores and restores the mode by its name, so a renamed constant no longer matches a stored name.
 */
package mode;

/**
 * How the player goes on after a song: repeat the whole queue, repeat the current song, or
 * repeat the queue in a shuffled order.
 */
public enum PlayMode {
    LOOP_ALL,
    LOOP_ONE,
    SHUFFLE;

    public boolean isShuffle() {
        return this == SHUFFLE;
    }
}
