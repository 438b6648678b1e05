/*
 * Keeps the player volume and display mode in the "music_player" preferences and passes two kinds
 * of events to the registered listeners. setVolume saves the value, has MusicPlayer apply it, then
 * fires a progress tick so listeners can redraw. The two notify methods are package-private, so
 * only classes in this package raise events.
 */
package player;

import java.util.ArrayList;
import java.util.List;

import preference.Preferences;

/**
 * The player's own settings and the hub of its PlayerListeners: the player volume (0..1, on top
 * of the system volume, saved), the video display mode (saved; 3 is fullscreen), a tick on every
 * playback progress step and on volume changes, and a call whenever the player loads a song.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private final Preferences preferences = new Preferences("music_player");
    /**
     * addListener rejects duplicates, so each listener is called once per event.
     */
    private final List<PlayerListener> listeners = new ArrayList<>();

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public float getVolume() {
        // Defaults to 1, the full player volume, until setVolume has saved a value.
        return preferences.getFloat("player_volume", 1f);
    }

    public void setVolume(float volume) {
        preferences.putFloat("player_volume", volume);
        MusicPlayer.getInstance().applyVolume();
        notifyPlayProgress();
    }

    public int getDisplayMode() {
        return preferences.getInt("display_mode", 0);
    }

    void notifyPlayProgress() {
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPlayProgress();
        }
    }

    void notifyPlayerChanged() {
        for (PlayerListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerChanged();
        }
    }

    /**
     * Callbacks on the main thread; both do nothing by default.
     */
    public interface PlayerListener {

        default void onPlayerChanged() {
        }

        default void onPlayProgress() {
        }
    }
}
