/*
 * Every set is built with only an id and a name; its counts are not set here unless
 * MusicDatabase.refreshMusicSet fills them, which only the directory and hidden-folders builders
 * call. The text helpers branch on the id (-6 folders, -4 artists; -5, -4 and -8 as tags), and
 * counts become text through plural resources read from the app context.
 */
package helper;

import android.content.Context;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.MusicSet;

import data.MusicDatabase;
import util.AppContext;

import java.io.File;

/**
 * Builds the fixed sets (all songs, the four lists of the For-you page, the directory and
 * hidden-folders entries of the folder list) and the texts shown for a set.
 */
public class MusicSetProvider {

    /** All songs (-1): the set shown when no other is given. */
    public static MusicSet getDefaultSet(Context context) {
        return createSet(-1, context.getString(R.string.data_all_songs));
    }

    public static MusicSet getFavoriteSet(Context context) {
        return createSet(1, context.getString(R.string.data_favorites));
    }

    public static MusicSet getLastAddedSet(Context context) {
        return createSet(-3, context.getString(R.string.data_last_added));
    }

    public static MusicSet getRecentlyPlayedSet(Context context) {
        return createSet(-2, context.getString(R.string.data_recently_played));
    }

    public static MusicSet getTopTracksSet(Context context) {
        return createSet(-11, context.getString(R.string.data_top_tracks));
    }

    /** The directory entry (-16) with the count of every song, hidden ones included. */
    public static MusicSet createDirectorySet(Context context) {
        MusicSet set = createSet(-16, context.getString(R.string.data_directory));
        MusicDatabase.getInstance().refreshMusicSet(set);
        return set;
    }

    /** The hidden-folders entry (-14) with the count of the songs in hidden folders. */
    public static MusicSet createHiddenFoldersSet(Context context) {
        MusicSet set = createSet(-14, context.getString(R.string.data_hidden_folders));
        MusicDatabase.getInstance().refreshMusicSet(set);
        return set;
    }

    private static MusicSet createSet(int id, String name) {
        MusicSet set = new MusicSet(id);
        set.setName(name);
        return set;
    }

    /** Album, artist and genre sets are tags, so their songs' tags can be edited together. */
    public static boolean canEditTags(MusicSet set) {
        return set.getId() == -5 || set.getId() == -4 || set.getId() == -8;
    }

    /** A folder's last path segment, otherwise the name. */
    public static String getTitle(MusicSet set) {
        // A folder set's name holds its path, so "/storage/Music/Rock" is shown as "Rock"; a name
        // without separators comes back as it is.
        return set.getId() == -6 ? new File(set.getName()).getName() : set.getName();
    }

    public static String getSubtitle(MusicSet set) {
        // Artists (-4) get the album and song count, every other set just its song count.
        return set.getId() == -4 ? getArtistDetail(set) : formatSongCount(set.getMusicCount());
    }

    /** "2 albums · 5 songs". */
    public static String getArtistDetail(MusicSet set) {
        Context context = AppContext.getInstance().getContext();
        // The count is passed twice: once to pick the plural form, once to fill the number into
        // the text.
        return context.getResources().getQuantityString(R.plurals.data_album_count, set.getAlbumCount(), set.getAlbumCount())
                + " · " + formatSongCount(set.getMusicCount());
    }

    /** "1 song", "5 songs". */
    public static String formatSongCount(int count) {
        // The plural form follows the language's rules; in English 1 picks the "one" form and 5
        // the "other" form.
        return AppContext.getInstance().getContext().getResources().getQuantityString(R.plurals.data_song_count, count, count);
    }
}
