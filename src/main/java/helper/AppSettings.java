/*
 * One shared store over the "music_preference" file, built on the Preferences base class whose
 * getters and putters it wraps. Each named setting pairs a getter, which supplies the default when
 * nothing is stored, with a setter writing the same key. Per-set settings build their key from a
 * prefix and the set id, so every set keeps its own value. Callers may read and write other keys
 * through the inherited methods.
 */
package helper;

import preference.Preferences;

/**
 * The app's settings, kept in the "music_preference" file. Besides the plain accessors that
 * callers use with their own keys, it names the settings read in more than one place.
 * Per-set settings append the set id to the key (e.g. "music_set_sort_-5").
 */
public class AppSettings extends Preferences {

    /**
     * Created eagerly at class load, so every caller works on the same instance and the same file.
     */
    private static final AppSettings instance = new AppSettings();

    private AppSettings() {
        super("music_preference");
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isEffectEnabled() {
        return getBoolean("effect_enabled", false);
    }

    public void setEffectEnabled(boolean enabled) {
        putBoolean("effect_enabled", enabled);
    }

    public int getEffectIndex() {
        // Position in the list from EffectManager.getEffects; 0, the first effect, until one is
        // stored.
        return getInt("effect_index", 0);
    }

    public void setEffectIndex(int index) {
        putInt("effect_index", index);
    }

    public int getLyricTextSize() {
        return getInt("lyric_text_size", 18);
    }

    public void setLyricTextSize(int size) {
        putInt("lyric_text_size", size);
    }

    public int getLyricColor() {
        return getInt("lyric_color", 0xff29b6f6);
    }

    public void setLyricColor(int color) {
        putInt("lyric_color", color);
    }

    /** The base URL of the app's own servers (update check, image search, theme images). */
    public String getServerUrl() {
        return getString("server_url", "");
    }

    public boolean isDeskLyricEnabled() {
        return getBoolean("desk_lyric_enabled", false);
    }

    /**
     * Albums default to track order, playlists (positive ids) to their stored order ("sort"),
     * every other set to title.
     */
    public String getMusicSetSort(int setId) {
        // For example id 7 gives "sort" and -5 gives "track", while both 0 and -1 give "title", as
        // only ids above zero count as playlists.
        String def = setId == -5 ? "track" : (setId > 0 ? "sort" : "title");
        return getString("music_set_sort_" + setId, def);
    }

    public void setMusicSetSort(int setId, String column) {
        putString("music_set_sort_" + setId, column);
    }

    public boolean isMusicSetSortReverse(int setId) {
        // Kept under its own key, so the direction survives a change of sort column.
        return getBoolean("music_set_sort_reverse_" + setId, false);
    }

    public void setMusicSetSortReverse(int setId, boolean reverse) {
        putBoolean("music_set_sort_reverse_" + setId, reverse);
    }

    /**
     * The shake sensitivity as a fraction from 0 to 1.
     */
    public float getShakeLevel() {
        // Defaults to the middle, 0.5; setShakeLevel stores whatever value it receives.
        return getFloat("shake_level", 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat("shake_level", level);
    }

    public String getAlbumSort() {
        return getString("album_sort", "album");
    }

    public void setAlbumSort(String column) {
        putString("album_sort", column);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean("album_sort_reverse", false);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean("album_sort_reverse", reverse);
    }

    /**
     * The order of the artist (-4), genre (-8) or folder (-6) list: "name", "music_count" or
     * "max_date".
     */
    public String getSetSort(int setId) {
        // The "set_sort_" prefix differs from "music_set_sort_", so the order of the artist list
        // and the order of songs inside a set with the same id, such as -4, are stored apart.
        return getString("set_sort_" + setId, "name");
    }

    public void setSetSort(int setId, String column) {
        putString("set_sort_" + setId, column);
    }

    public boolean isSetSortReverse(int setId) {
        return getBoolean("set_sort_reverse_" + setId, false);
    }

    public void setSetSortReverse(int setId, boolean reverse) {
        putBoolean("set_sort_reverse_" + setId, reverse);
    }

    /**
     * 0 is a list, 1 to 3 a grid with one column more than the mode. Albums start as a
     * two-column grid, the other sets as a list.
     */
    public int getViewMode(int setId) {
        // The key carries the set id, so changing the albums' mode leaves the mode of every other
        // set alone.
        return getInt("view_mode_" + setId, setId == -5 ? 1 : 0);
    }

    public void setViewMode(int setId, int mode) {
        putInt("view_mode_" + setId, mode);
    }

    public boolean isShowSwipeHint() {
        // Starts true, so the hint shows until something stores false.
        return getBoolean("show_swipe_hint", true);
    }

    public void setShowSwipeHint(boolean show) {
        putBoolean("show_swipe_hint", show);
    }

    /**
     * The id of the last main tab shown; the tracks tab (1) at first.
     */
    public int getMainTab() {
        return getInt("main_tab", 1);
    }

    public void setMainTab(int tabId) {
        putInt("main_tab", tabId);
    }

    /**
     * The main tabs as "id,flag" pairs joined by ';', or null while the defaults apply.
     */
    public String getMainTabs() {
        // Unlike the other getters this defaults to null, so callers must test for it before
        // splitting the pairs.
        return getString("main_tabs", null);
    }

    public void setMainTabs(String tabs) {
        putString("main_tabs", tabs);
    }

    /**
     * 0 stops playback when the sleep timer ends, 1 exits the app.
     */
    public int getSleepEndMode() {
        return getInt("sleep_end_mode", 0);
    }

    public boolean isClickPlaySingle() {
        return getBoolean("click_play_single", false);
    }

    public boolean isClickOpenPlayer() {
        return getBoolean("click_open_player", false);
    }
}
