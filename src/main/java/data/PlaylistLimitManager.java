/*
 * Keeps the song limit of the built-in lists in AppSettings as two ints, a row index and a typed
 * limit. getLimit turns the index into a preset count from LIMITS, or into the typed value once
 * the index is past the table. setLimit writes both values and then calls MusicPlayer's
 * notifyMusicListChanged, so a new limit reaches any list already open.
 */
package data;

import helper.AppSettings;
import player.MusicPlayer;

/**
 * How many songs the built-in lists (recently played, last added, top tracks) hold: one of the
 * preset rows 0 to 6 of PlaylistLimitDialog, or at row 7 the limit the user typed. The default
 * is row 4, 100 songs.
 */
public class PlaylistLimitManager {

    private static final int[] LIMITS = {10, 20, 30, 50, 100, 200, 500};

    /**
     * Stores the row and the typed limit (-1 for a preset row) and lets the open lists reload.
     */
    public static void setLimit(int selectedIndex, int customLimit) {
        AppSettings.getInstance().putInt("playlist_limit_index", selectedIndex);
        AppSettings.getInstance().putInt("playlist_limit_custom", customLimit);
        MusicPlayer.getInstance().notifyMusicListChanged();
    }

    public static int getSelectedIndex() {
        return AppSettings.getInstance().getInt("playlist_limit_index", 4);
    }

    public static int getCustomLimit() {
        return AppSettings.getInstance().getInt("playlist_limit_custom", -1);
    }

    public static int getLimit() {
        int index = getSelectedIndex();
        // Index 4 gives LIMITS[4], 100 songs. Index 7 is past the seven presets, so it gives the
        // typed limit, which reads as -1 if none was ever stored.
        return index < LIMITS.length ? LIMITS[index] : getCustomLimit();
    }
}
