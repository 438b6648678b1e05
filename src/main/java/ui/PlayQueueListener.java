/*
 * Groups every change a screen can follow from the player: the current song, playing state,
 * progress, queue, play mode, library data, posted events and skin; events arrive as plain
 * Objects, so a listener checks their type itself.
 */
package ui;

import com.prisario.music.entity.Music;

import skin.SkinConfig;

/**
 * Follows player.MusicPlayer (addListener / removeListener). Every callback comes on the main
 * thread and does nothing by default, so a listener overrides only what it shows.
 */
public interface PlayQueueListener {

    /**
     * The current song changed; never null (Music.createEmpty() when the queue is empty).
     */
    default void onMusicChanged(Music music) {
    }

    /**
     * playing is the state after the change, true while music plays.
     */
    default void onPlayingChanged(boolean playing) {
    }

    /**
     * Position in ms: every half second while playing, and after a seek.
     */
    default void onProgressChanged(int position) {
    }

    /**
     * The queue's songs or order changed.
     */
    default void refreshList() {
    }

    /**
     * The queue saved by the last run is back (the moment to offer resuming it).
     */
    default void onQueueLoaded() {
    }

    /**
     * The play mode changed.
     */
    default void updateModeIcon() {
    }

    /**
     * An event handed to MusicPlayer.postEvent.
     */
    default void onEventReceived(Object event) {
    }

    /**
     * The music library changed (songs, sets, sort orders, artwork).
     */
    default void onDataChanged() {
    }

    /**
     * skin is the config now in force; a listener restyles its own views from it.
     */
    default void applySkin(SkinConfig skin) {
    }
}
