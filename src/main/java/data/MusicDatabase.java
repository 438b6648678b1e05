/*
 * The app's SQLite store (music.db, schema version 2), reached through getInstance. importMusic
 * fills the songs table from a media-store cursor. Every list query joins songs to set_songs on a
 * set id and filters with VISIBLE. The ORDER BY comes from AppSettings, but only column names on
 * fixed lists ever reach the SQL. Playlist and queue membership, stored orders, favourites, hidden
 * folders and artwork are separate tables keyed by song id or set id, so deleting a song has to
 * clear its set_songs rows too. Multi-row writes run in transactions.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import helper.AppSettings;
import util.AppContext;
import util.FolderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The music library: songs (filled by the media-store scan), playlists with their order, the
 * favourites (playlist 1), play counts and history, hidden songs and folders, artwork paths,
 * lyric offsets and the user's equalizer groups. Set ids are those of MusicSet. Table set_songs
 * holds the members and order of playlists (positive ids) and of the play queue (-9), and for the
 * other sets only a stored order (their "sort" column, e.g. after a shuffle). A song is visible
 * in the lists when its status is 1 and its folder is not hidden. Recently played (-2), last
 * added (-3) and top tracks (-11) hold at most PlaylistLimitManager.getLimit() songs (100 unless
 * the user chose another limit); the hidden-folder set (-14) without a
 * path holds the songs of every hidden folder, the directory entry (-16) every song.
 * getInstance() opens the database of the running Application and reopens it when the
 * Application changes (each Robolectric test has its own).
 */
public class MusicDatabase extends SQLiteOpenHelper {

    /**
     * NOT IN against a NULL folder_path yields NULL rather than true, so the IS NULL test is
     * needed to keep songs without a folder visible.
     */
    private static final String VISIBLE = "s.status = 1 AND (s.folder_path IS NULL OR s.folder_path NOT IN (SELECT path FROM hidden_folders))";
    /**
     * The order of these thirteen columns matches the indexes read in queryMusic, so the two must
     * change together. The last column is 1 or 0 depending on whether the song is in playlist 1.
     */
    private static final String MUSIC_COLUMNS = "s.id, s.path, s.title, s.artist, s.album, s.genre, s.duration, s.size, s.date, "
            + "s.lyric_offset, s.status, s.status_time, EXISTS (SELECT 1 FROM set_songs f WHERE f.set_id = 1 AND f.music_id = s.id)";

    private static MusicDatabase instance;

    /**
     * Compared by identity in getInstance to detect that the running Application has changed.
     */
    private final Context context;
    private int selectedSet = -1;

    private MusicDatabase(Context context) {
        // Version 2: a database created at version 1 goes through onUpgrade once when it is first
        // opened.
        super(context, "music.db", null, 2);
        this.context = context;
    }

    public static synchronized MusicDatabase getInstance() {
        Context context = AppContext.getInstance().getContext();
        // The old helper is closed before it is replaced, so its connection is not left open while
        // a new one is made on the new context.
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new MusicDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE path lets importMusic find a song by path with a single update. Status
        // defaults to 1, which means visible.
        db.execSQL("CREATE TABLE songs (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL UNIQUE, folder_path TEXT, "
                + "title TEXT, artist TEXT, album TEXT, genre TEXT, duration INTEGER DEFAULT 0, size INTEGER DEFAULT 0, "
                + "date INTEGER DEFAULT 0, year INTEGER DEFAULT 0, track INTEGER DEFAULT 0, status INTEGER DEFAULT 1, "
                + "status_time INTEGER DEFAULT 0, artwork TEXT, lyric_offset INTEGER DEFAULT 0, "
                + "play_count INTEGER DEFAULT 0, last_play INTEGER DEFAULT 0, tags_edited INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, date INTEGER, sort INTEGER)");
        // The composite key allows a song only once per set. addMusicsToPlaylist's CONFLICT_IGNORE
        // and saveSortOrder's CONFLICT_REPLACE both depend on it.
        db.execSQL("CREATE TABLE set_songs (set_id INTEGER NOT NULL, music_id INTEGER NOT NULL, sort INTEGER, PRIMARY KEY (set_id, music_id))");
        db.execSQL("CREATE TABLE hidden_folders (path TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE set_artwork (type INTEGER NOT NULL, name TEXT NOT NULL, path TEXT, PRIMARY KEY (type, name))");
        db.execSQL("CREATE TABLE effect_groups (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, levels TEXT)");
        // The favourites playlist is created with the fixed id 1. With AUTOINCREMENT, created
        // playlists then get ids from 2, which getPlaylists uses to leave the favourites out.
        db.execSQL("INSERT INTO playlists (id, name, date, sort) VALUES (1, ?, ?, 1)",
                new Object[]{context.getString(R.string.data_favorites), System.currentTimeMillis()});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Existing rows get 0, so scans keep refreshing their tags until updateMusicTags marks
            // them.
            db.execSQL("ALTER TABLE songs ADD COLUMN tags_edited INTEGER DEFAULT 0");
        }
    }

    /**
     * Brings the songs table in line with the media store's audio rows (MediaStore.Audio.Media
     * columns): new paths are added, known ones updated (keeping play counts, lyric offsets and
     * the like, and the tags of songs edited with updateMusicTags), songs whose file is gone
     * removed. Returns how many songs the store listed.
     */
    public int importMusic(Cursor cursor) {
        return importMusic(cursor, true);
    }

    /**
     * As importMusic(cursor); with removeMissing false the songs the cursor does not list stay.
     */
    public int importMusic(Cursor cursor, boolean removeMissing) {
        SQLiteDatabase db = getWritableDatabase();
        Set<String> paths = new HashSet<>();
        db.beginTransaction();
        try {
            while (cursor.moveToNext()) {
                String path = getString(cursor, "_data");
                // Add returns false for a path already seen, so a repeated path in the cursor is
                // handled once. A null path is skipped and not counted.
                if (path == null || !paths.add(path)) {
                    continue;
                }
                ContentValues tags = new ContentValues();
                tags.put("title", getString(cursor, "title"));
                tags.put("artist", getString(cursor, "artist"));
                tags.put("album", getString(cursor, "album"));
                tags.put("genre", getString(cursor, "genre"));
                ContentValues values = new ContentValues();
                values.put("path", path);
                // folder_path is the parent directory, which is what folder sets and
                // hidden_folders compare against.
                values.put("folder_path", new File(path).getParent());
                values.put("duration", getLong(cursor, "duration"));
                values.put("size", getLong(cursor, "_size"));
                // date_added is read as seconds and stored as milliseconds, so 60 becomes 60000.
                values.put("date", getLong(cursor, "date_added") * 1000);
                values.put("year", getLong(cursor, "year"));
                values.put("track", getLong(cursor, "track"));
                // An update matching no row means a new path, so the row is inserted with its
                // tags. A known path gets its tags only while tags_edited is still 0.
                if (db.update("songs", values, "path = ?", new String[]{path}) == 0) {
                    values.putAll(tags);
                    db.insert("songs", null, values);
                } else {
                    db.update("songs", tags, "path = ? AND tags_edited = 0", new String[]{path});
                }
            }
            Cursor known = db.rawQuery("SELECT id, path FROM songs", null);
            // With removeMissing false the loop ends at once. Otherwise every stored path missing
            // from the cursor is deleted, so an empty cursor empties the library.
            while (removeMissing && known.moveToNext()) {
                if (!paths.contains(known.getString(1))) {
                    String id = String.valueOf(known.getInt(0));
                    db.delete("songs", "id = ?", new String[]{id});
                    // The song's memberships go too, so playlists and the queue keep no ids of
                    // deleted rows.
                    db.delete("set_songs", "music_id = ?", new String[]{id});
                }
            }
            known.close();
            // Everything since beginTransaction is committed together. An exception skips this
            // line and endTransaction rolls the whole import back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return paths.size();
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column the cursor lacks reads as null here and as 0 in getLong, so partial cursors
        // still import.
        return index < 0 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    public ArrayList<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId));
    }

    /** The songs of a set in the order its sort setting asks for (see the class comment). */
    public ArrayList<Music> getMusicList(MusicSet set) {
        int id = set.getId();
        List<String> args = new ArrayList<>();
        // The first argument always fills the o.set_id placeholder of the LEFT JOIN. Later
        // arguments have to be added in the order of their placeholders: where clause first, then
        // LIMIT.
        args.add(String.valueOf(id));
        String where;
        String order = getMusicOrder(id);
        String limit = "";
        if (id == -1) {
            where = VISIBLE;
        } else if (id == -2) {
            where = VISIBLE + " AND s.last_play > 0";
            // Recently played ignores the user's sort: it is always newest play first, capped by
            // the limit.
            order = "s.last_play DESC";
            limit = " LIMIT ?";
        } else if (id == -3) {
            where = VISIBLE + " AND s.id IN (SELECT s.id FROM songs s WHERE " + VISIBLE + " ORDER BY s.date DESC LIMIT ?)";
            args.add(String.valueOf(PlaylistLimitManager.getLimit()));
        } else if (id == -11) {
            where = VISIBLE + " AND s.play_count > 0";
            // Ties in play count fall back to the more recent play.
            order = "s.play_count DESC, s.last_play DESC";
            limit = " LIMIT ?";
        } else if (id == -4 || id == -5 || id == -8) {
            where = VISIBLE + " AND s." + getTagColumn(id) + " = ?";
            args.add(set.getName());
        } else if (id == -6) {
            where = VISIBLE + " AND s.folder_path = ?";
            args.add(getFolderPath(set));
        } else if (id == -9) {
            where = "o.music_id IS NOT NULL";
            order = "o.sort";
        } else if (id == -14) {
            where = "s.folder_path IN (SELECT path FROM hidden_folders)";
            if (set.getPath() != null) {
                where += " AND s.folder_path = ?";
                args.add(set.getPath());
            }
            order = "s.path";
        } else if (id == -16) {
            where = "1";
            order = "s.path";
        } else if (id == -18) {
            where = "s.status = 0";
            order = "s.status_time DESC";
        } else if (id > 0) {
            where = VISIBLE + " AND o.music_id IS NOT NULL";
        } else {
            // An id not handled above returns an empty list without querying.
            return new ArrayList<>();
        }
        if (!limit.isEmpty()) {
            args.add(String.valueOf(PlaylistLimitManager.getLimit()));
        }
        String sql = "SELECT " + MUSIC_COLUMNS + " FROM songs s LEFT JOIN set_songs o ON o.set_id = ? AND o.music_id = s.id WHERE "
                + where + " ORDER BY " + order + ", s.id" + limit;
        return queryMusic(sql, args.toArray(new String[0]));
    }

    private ArrayList<Music> queryMusic(String sql, String[] args) {
        ArrayList<Music> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Music music = new Music(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getLong(7), cursor.getLong(8));
            music.setLyricOffset(cursor.getInt(9));
            music.setStatus(cursor.getInt(10));
            music.setStatusTime(cursor.getLong(11));
            // The EXISTS column holds 1 or 0, so only 1 marks a favourite.
            music.setFavorite(cursor.getInt(12) == 1);
            list.add(music);
        }
        cursor.close();
        return list;
    }

    /** The ORDER BY for a set's songs, from the column and direction stored in AppSettings. */
    private static String getMusicOrder(int setId) {
        String column = AppSettings.getInstance().getMusicSetSort(setId);
        String order;
        // Only the names listed here are put into the SQL; any other stored value falls back to
        // ordering by title.
        if ("title".equals(column) || "artist".equals(column) || "album".equals(column)) {
            order = "s." + column + " COLLATE NOCASE";
        } else if ("track".equals(column) || "year".equals(column) || "folder_path".equals(column)
                || "date".equals(column) || "size".equals(column)) {
            order = "s." + column;
        } else if ("sort".equals(column)) {
            // Sets without set_songs rows have a NULL o.sort, and SQLite puts NULLs first in
            // ascending order. Those songs then fall back to s.id order.
            order = "o.sort";
        } else {
            order = "s.title COLLATE NOCASE";
        }
        // DESC applies only to this key. The s.id tiebreak added in getMusicList stays ascending.
        return AppSettings.getInstance().isMusicSetSortReverse(setId) ? order + " DESC" : order;
    }

    private static String getTagColumn(int setId) {
        // -4 gives artist and -5 gives album; any other id, -8 included, gives genre.
        return setId == -4 ? "artist" : (setId == -5 ? "album" : "genre");
    }

    private static String getFolderPath(MusicSet set) {
        // Folder sets built with only a name use that name as their path.
        return set.getPath() != null ? set.getPath() : set.getName();
    }

    /**
     * The artists (-4), albums (-5), genres (-8) or folders (-6) of the visible songs, or the
     * hidden folders (-14), each with its song count. Other ids give an empty list.
     */
    public ArrayList<MusicSet> getMusicSets(int setId) {
        return querySets(setId, null);
    }

    /** The artist, album, genre or folder set of that name; a set of 0 songs when none has it. */
    public MusicSet getMusicSet(int setId, String name) {
        ArrayList<MusicSet> sets = querySets(setId, name);
        if (!sets.isEmpty()) {
            return sets.get(0);
        }
        MusicSet set = new MusicSet(setId);
        set.setName(name);
        if (setId == -6) {
            set.setPath(name);
        }
        return set;
    }

    /** The folder sets directly inside the given folder. */
    public ArrayList<MusicSet> getSubFolders(String folderName) {
        ArrayList<MusicSet> folders = new ArrayList<>();
        for (MusicSet set : querySets(-6, null)) {
            // Only direct children match, because the parent path has to equal folderName exactly.
            // A folder holding only subfolders and no visible songs of its own is not listed.
            if (folderName.equals(new File(set.getPath()).getParent())) {
                folders.add(set);
            }
        }
        return folders;
    }

    private ArrayList<MusicSet> querySets(int setId, String name) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        String column;
        String order;
        if (setId == -4 || setId == -5 || setId == -8) {
            column = "s." + getTagColumn(setId);
            order = setId == -5 ? getAlbumOrder() : getSetOrder(setId);
        } else if (setId == -6) {
            column = "s.folder_path";
            order = getSetOrder(setId);
        } else if (setId == -14) {
            // The hidden-folder count includes every song in the folder, whatever its status.
            String sql = "SELECT h.path, (SELECT COUNT(*) FROM songs s WHERE s.folder_path = h.path) FROM hidden_folders h"
                    + (name == null ? "" : " WHERE h.path = ?") + " ORDER BY h.path";
            Cursor cursor = getReadableDatabase().rawQuery(sql, name == null ? null : new String[]{name});
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(-14);
                set.setName(cursor.getString(0));
                set.setPath(cursor.getString(0));
                set.setCount(cursor.getInt(1));
                sets.add(set);
            }
            cursor.close();
            return sets;
        } else {
            return sets;
        }
        // Null and empty tag values are left out. COUNT(DISTINCT s.album) gives the album count.
        // MAX(s.artist) picks the alphabetically last artist of a group, which is what the album
        // "artist" sort orders by.
        String sql = "SELECT " + column + " AS name, COUNT(*) AS music_count, COUNT(DISTINCT s.album), "
                + "MAX(s.date) AS max_date, MAX(s.year) AS year, MAX(s.artist) AS artist FROM songs s WHERE " + VISIBLE
                + " AND " + column + " IS NOT NULL AND " + column + " != ''" + (name == null ? "" : " AND " + column + " = ?")
                + " GROUP BY " + column + " ORDER BY " + order;
        Cursor cursor = getReadableDatabase().rawQuery(sql, name == null ? null : new String[]{name});
        while (cursor.moveToNext()) {
            MusicSet set = new MusicSet(setId);
            set.setName(cursor.getString(0));
            if (setId == -6) {
                set.setPath(cursor.getString(0));
            }
            set.setCount(cursor.getInt(1));
            set.setAlbumCount(cursor.getInt(2));
            sets.add(set);
        }
        cursor.close();
        return sets;
    }

    /** The order of the artist, genre or folder list, from AppSettings.getSetSort. */
    private static String getSetOrder(int setId) {
        String column = AppSettings.getInstance().getSetSort(setId);
        // Only music_count and max_date are accepted; any other stored value sorts by name.
        String order = "music_count".equals(column) || "max_date".equals(column) ? column : "name COLLATE NOCASE";
        return AppSettings.getInstance().isSetSortReverse(setId) ? order + " DESC" : order;
    }

    private static String getAlbumOrder() {
        String column = AppSettings.getInstance().getAlbumSort();
        String order;
        if ("year".equals(column) || "music_count".equals(column)) {
            order = column;
        } else if ("artist".equals(column)) {
            order = "artist COLLATE NOCASE";
        } else if ("max(date)".equals(column)) {
            order = "max_date";
        } else {
            order = "name COLLATE NOCASE";
        }
        return AppSettings.getInstance().isAlbumSortReverse() ? order + " DESC" : order;
    }

    /** Sets the set's song count to what the database holds for it now. */
    public void refreshMusicSet(MusicSet set) {
        // The count comes from the full list query, so it includes that set's filters and limits.
        // Recently played can never count above the playlist limit.
        set.setCount(getMusicList(set).size());
    }

    /** The id of the set a list screen has open; -1 for none. */
    public void setSelectedSet(int setId) {
        selectedSet = setId;
    }

    /**
     * The user's playlists with their song counts, in the order of the playlist sort setting,
     * with or without the favourites (id 1).
     */
    public List<MusicSet> getPlaylists(boolean withFavorite) {
        String column = AppSettings.getInstance().getString("playlist_sort", "default");
        String order;
        if ("name".equals(column)) {
            order = "p.name COLLATE NOCASE";
        } else if ("amount".equals(column)) {
            order = "amount";
        } else if ("date".equals(column)) {
            order = "p.date";
        } else {
            // The default is p.sort, the manual order that updatePlaylistSort stores.
            order = "p.sort";
        }
        if (AppSettings.getInstance().getBoolean("playlist_sort_reverse", false)) {
            order += " DESC";
        }
        // The amount counts only visible members. The bound lower id is 1 to include the
        // favourites and 2 to leave them out. p.id breaks ties.
        String sql = "SELECT p.id, p.name, p.sort, (SELECT COUNT(*) FROM set_songs o JOIN songs s ON s.id = o.music_id "
                + "WHERE o.set_id = p.id AND " + VISIBLE + ") AS amount FROM playlists p WHERE p.id >= ? ORDER BY " + order + ", p.id";
        List<MusicSet> sets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{withFavorite ? "1" : "2"});
        while (cursor.moveToNext()) {
            MusicSet set = new MusicSet(cursor.getInt(0));
            set.setName(cursor.getString(1));
            set.setSort(cursor.getInt(2));
            set.setCount(cursor.getInt(3));
            sets.add(set);
        }
        cursor.close();
        return sets;
    }

    public boolean isPlaylistExists(String name) {
        // The name is compared with SQLite's default case-sensitive collation, so "Rock" and
        // "rock" count as different playlists.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM playlists WHERE name = ?", new String[]{name});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /** Adds an empty playlist after the others. */
    public MusicSet createPlaylist(String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date", System.currentTimeMillis());
        // The new playlist goes after the others. With only the favourites at sort 1, the first
        // created playlist gets 2.
        values.put("sort", queryInt("SELECT IFNULL(MAX(sort), 0) + 1 FROM playlists", null));
        MusicSet set = new MusicSet((int) db.insert("playlists", null, values));
        set.setName(name);
        set.setSort(values.getAsInteger("sort"));
        return set;
    }

    /**
     * Renames a playlist; for an artist, album or genre set the tag of each of its songs is
     * changed instead.
     */
    public void renamePlaylist(MusicSet set, String name) {
        ContentValues values = new ContentValues();
        // Positive ids are playlist rows, the favourites included. Tag sets instead rewrite the
        // matching column of each song.
        if (set.getId() > 0) {
            values.put("name", name);
            getWritableDatabase().update("playlists", values, "id = ?", new String[]{String.valueOf(set.getId())});
        } else if (set.getId() == -4 || set.getId() == -5 || set.getId() == -8) {
            String column = getTagColumn(set.getId());
            values.put(column, name);
            getWritableDatabase().update("songs", values, column + " = ?", new String[]{set.getName()});
        }
    }

    /** Appends the songs the playlist lacks; false when it already had all of them. */
    public boolean addMusicsToPlaylist(List<Music> musics, MusicSet set) {
        SQLiteDatabase db = getWritableDatabase();
        String setId = String.valueOf(set.getId());
        int added = 0;
        db.beginTransaction();
        try {
            // Numbering continues after the highest sort. A song already in the playlist makes the
            // insert return -1 and uses no number. For example, with a maximum of 5 and three
            // songs of which the second is already present, the others get 6 and 7.
            int sort = queryInt("SELECT IFNULL(MAX(sort), 0) FROM set_songs WHERE set_id = ?", new String[]{setId});
            for (Music music : musics) {
                ContentValues values = new ContentValues();
                values.put("set_id", set.getId());
                values.put("music_id", music.getId());
                values.put("sort", sort + 1);
                if (db.insertWithOnConflict("set_songs", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    sort++;
                    added++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added > 0;
    }

    /** Stores each playlist's getSort() as its place in the playlist page. */
    public void updatePlaylistSort(List<MusicSet> sets) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                // Non-positive ids have no playlists row and are skipped.
                if (set.getId() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("sort", set.getSort());
                    db.update("playlists", values, "id = ?", new String[]{String.valueOf(set.getId())});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the list's order as the set's "sort" order. For a playlist only the order of the
     * listed songs changes; for the play queue (-9) the list becomes the queue.
     */
    public void saveSortOrder(ArrayList<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        String id = String.valueOf(setId);
        db.beginTransaction();
        try {
            // For non-positive ids the set's rows are cleared and rewritten, so the list becomes
            // the set's whole content. For playlists, rows are only updated: songs missing from
            // the list keep their old sort, and songs not in the playlist are not added.
            if (setId <= 0) {
                db.delete("set_songs", "set_id = ?", new String[]{id});
            }
            for (int i = 0; i < musics.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("set_id", setId);
                values.put("music_id", musics.get(i).getId());
                values.put("sort", i + 1);
                if (setId > 0) {
                    db.update("set_songs", values, "set_id = ? AND music_id = ?", new String[]{id, String.valueOf(musics.get(i).getId())});
                } else {
                    // REPLACE lets a song listed twice keep only its last position.
                    db.insertWithOnConflict("set_songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Shuffles the stored order of a set: the members of a playlist or of the queue, otherwise
     * every visible song. False when there is nothing to shuffle.
     */
    public boolean randomizeSortOrder(int setId) {
        // Playlists and the queue shuffle their members with no visibility filter. Any other id
        // shuffles all visible songs and stores that order under the id.
        ArrayList<Music> musics = setId > 0 || setId == -9 ? queryMusic("SELECT " + MUSIC_COLUMNS
                + " FROM songs s JOIN set_songs o ON o.music_id = s.id WHERE o.set_id = ?", new String[]{String.valueOf(setId)})
                : queryMusic("SELECT " + MUSIC_COLUMNS + " FROM songs s WHERE " + VISIBLE, null);
        if (musics.isEmpty()) {
            return false;
        }
        Collections.shuffle(musics);
        saveSortOrder(musics, setId);
        return true;
    }

    /** Adds the song to the favourites (playlist 1) or takes it out, and marks the object. */
    public void setFavorite(Music music, boolean favorite) {
        if (favorite) {
            // Goes through addMusicsToPlaylist, so a song that is already a favourite is ignored.
            addMusicsToPlaylist(Collections.singletonList(music), new MusicSet(1));
        } else {
            getWritableDatabase().delete("set_songs", "set_id = 1 AND music_id = ?", new String[]{String.valueOf(music.getId())});
        }
        music.setFavorite(favorite);
    }

    /** Counts one play of the song and makes it the most recent one. */
    public void addPlayHistory(Music music) {
        getWritableDatabase().execSQL("UPDATE songs SET play_count = play_count + 1, last_play = ? WHERE id = ?",
                new Object[]{System.currentTimeMillis(), music.getId()});
    }

    /** Hides the song from the lists (status 0) or shows it again (status 1), object included. */
    public void updateHidden(Music music, boolean hidden) {
        // Status 0 removes the song from VISIBLE lists and adds it to set -18. status_time records
        // when it was hidden, and showing it again resets that to 0.
        music.setStatus(hidden ? 0 : 1);
        music.setStatusTime(hidden ? System.currentTimeMillis() : 0);
        ContentValues values = new ContentValues();
        values.put("status", hidden ? 0 : 1);
        values.put("status_time", hidden ? System.currentTimeMillis() : 0);
        getWritableDatabase().update("songs", values, "id = ?", new String[]{String.valueOf(music.getId())});
    }

    public void setMusicHidden(List<Music> musics, boolean hidden) {
        for (Music music : musics) {
            updateHidden(music, hidden);
        }
    }

    /** Hides the songs directly in the set's folder (getPath(), or the name of a folder set). */
    public void setFolderHidden(MusicSet set, boolean hidden) {
        // Hiding only records the folder path. Song status is left alone, so unhiding restores
        // exactly the songs that were visible before.
        String path = getFolderPath(set);
        if (hidden) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            // REPLACE makes hiding an already hidden folder a no-op.
            getWritableDatabase().insertWithOnConflict("hidden_folders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            getWritableDatabase().delete("hidden_folders", "path = ?", new String[]{path});
        }
    }

    public void setMusicSetsHidden(List<MusicSet> sets, boolean hidden) {
        for (MusicSet set : sets) {
            setFolderHidden(set, hidden);
        }
    }

    /** Forgets the songs (their files are gone): their rows and their places in every set. */
    public void deleteMusic(List<Music> musics) {
        for (Music music : musics) {
            String[] id = {String.valueOf(music.getId())};
            getWritableDatabase().delete("songs", "id = ?", id);
            // Each song's two deletes run as separate statements, outside any transaction.
            getWritableDatabase().delete("set_songs", "music_id = ?", id);
        }
    }

    /**
     * Takes the songs out of the set: a playlist drops them, recently played (-2) forgets their
     * last play, top tracks (-11) their play count; from any other set they are hidden.
     */
    public void removeFromSet(MusicSet set, List<Music> musics) {
        for (Music music : musics) {
            String[] id = {String.valueOf(music.getId())};
            // Favourites go through setFavorite so that the object's flag changes too. Other
            // playlists only lose the membership row.
            if (set.getId() == 1) {
                setFavorite(music, false);
            } else if (set.getId() > 1) {
                getWritableDatabase().delete("set_songs", "set_id = ? AND music_id = ?", new String[]{String.valueOf(set.getId()), id[0]});
            } else if (set.getId() == -2) {
                getWritableDatabase().execSQL("UPDATE songs SET last_play = 0 WHERE id = ?", id);
            } else if (set.getId() == -11) {
                getWritableDatabase().execSQL("UPDATE songs SET play_count = 0 WHERE id = ?", id);
            } else {
                // From any other set, such as all songs, an artist or a folder, the song is hidden
                // everywhere with status 0.
                updateHidden(music, true);
            }
        }
    }

    public void deletePlaylist(MusicSet set) {
        String[] id = {String.valueOf(set.getId())};
        getWritableDatabase().delete("playlists", "id = ?", id);
        getWritableDatabase().delete("set_songs", "set_id = ?", id);
    }

    /** Stores the song's title, artist, album and genre as its tags, which scans then keep. */
    public void updateMusicTags(Music music) {
        ContentValues values = new ContentValues();
        // The flag makes importMusic skip the tag update for this song on later scans.
        values.put("tags_edited", 1);
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("genre", music.getGenre());
        getWritableDatabase().update("songs", values, "id = ?", new String[]{String.valueOf(music.getId())});
    }

    /** A null path clears the song's own artwork. */
    public void updateMusicArtwork(Music music, String path) {
        ContentValues values = new ContentValues();
        values.put("artwork", path);
        getWritableDatabase().update("songs", values, "id = ?", new String[]{String.valueOf(music.getId())});
    }

    /**
     * Stores the set's artwork (a null path clears it), and with applyAll gives it to each of the
     * set's songs too. Folder sets are keyed by FolderUtils.getPathKey of their path, playlists
     * by id alone, the others by name.
     */
    public void updateSetArtwork(MusicSet set, String path, boolean applyAll) {
        String name = getArtworkKey(set);
        // A null path deletes the set's artwork row rather than storing NULL.
        if (path == null) {
            getWritableDatabase().delete("set_artwork", "type = ? AND name = ?", new String[]{String.valueOf(set.getId()), name});
        } else {
            ContentValues values = new ContentValues();
            values.put("type", set.getId());
            values.put("name", name);
            values.put("path", path);
            getWritableDatabase().insertWithOnConflict("set_artwork", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // Only the songs getMusicList returns for the set are changed, so limited sets skip songs
        // past their limit. A null path clears each listed song's own artwork.
        if (applyAll) {
            for (Music music : getMusicList(set)) {
                updateMusicArtwork(music, path);
            }
        }
    }

    private String getArtworkKey(MusicSet set) {
        // Playlists use an empty name because their id, stored as type, is already unique. Folders
        // use FolderUtils.getPathKey of the path, and the other sets use their name.
        return set.getId() > 0 ? "" : (set.getId() == -6 ? FolderUtils.getPathKey(getFolderPath(set)) : set.getName());
    }

    /** The artwork path stored for the set, keyed as updateSetArtwork stores it, or null. */
    public String getSetArtwork(MusicSet set) {
        return getSetArtwork(set.getId(), getArtworkKey(set));
    }

    /** The artwork path stored for the song itself, or null. */
    public String getMusicArtwork(Music music) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT artwork FROM songs WHERE id = ?", new String[]{String.valueOf(music.getId())});
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /** The artwork path stored for a set of that type and name, or null. */
    public String getSetArtwork(int setType, String name) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT path FROM set_artwork WHERE type = ? AND name = ?",
                new String[]{String.valueOf(setType), name});
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /** True while a song or a set still uses the artwork file. */
    public boolean isArtworkInUse(String path) {
        // Both counts are summed, so one song or one set still pointing at the path makes this
        // true.
        return queryInt("SELECT (SELECT COUNT(*) FROM songs WHERE artwork = ?) + (SELECT COUNT(*) FROM set_artwork WHERE path = ?)",
                new String[]{path, path}) > 0;
    }

    public void updateLyricOffset(int musicId, int offset) {
        ContentValues values = new ContentValues();
        values.put("lyric_offset", offset);
        getWritableDatabase().update("songs", values, "id = ?", new String[]{String.valueOf(musicId)});
    }

    /** The user's equalizer groups in the order they were made, or the newest first. */
    public List<EffectGroup> getEffectGroups(boolean newestFirst) {
        List<EffectGroup> groups = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name, levels FROM effect_groups ORDER BY id"
                + (newestFirst ? " DESC" : ""), null);
        while (cursor.moveToNext()) {
            // Levels are stored comma-separated. An empty string gives a group with no levels;
            // splitting it would otherwise give one blank part, which parseFloat rejects.
            String[] parts = cursor.getString(2).isEmpty() ? new String[0] : cursor.getString(2).split(",");
            float[] levels = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                levels[i] = Float.parseFloat(parts[i]);
            }
            groups.add(new EffectGroup(cursor.getInt(0), cursor.getString(1), levels));
        }
        cursor.close();
        return groups;
    }

    /**
     * Stores a user group: a group with an id of 0 or below is added and returned with its new
     * id, otherwise the group of that id gets the name and levels.
     */
    public EffectGroup saveEffectGroup(EffectGroup group) {
        StringBuilder levels = new StringBuilder();
        for (float value : group.getValues()) {
            // Writes each value with Float's own string form, comma-separated. For example {1.5,
            // -3.0} becomes "1.5,-3.0", which getEffectGroups parses back to the same floats.
            levels.append(levels.length() == 0 ? "" : ",").append(value);
        }
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("levels", levels.toString());
        // An update to an id that has no row changes nothing, and the same object is still
        // returned.
        if (group.getId() > 0) {
            getWritableDatabase().update("effect_groups", values, "id = ?", new String[]{String.valueOf(group.getId())});
            return group;
        }
        int id = (int) getWritableDatabase().insert("effect_groups", null, values);
        // Callers have to use the returned group to get the new id; the object passed in keeps its
        // old id.
        return new EffectGroup(id, group.getName(), group.getValues());
    }

    public void deleteEffectGroup(EffectGroup group) {
        getWritableDatabase().delete("effect_groups", "id = ?", new String[]{String.valueOf(group.getId())});
    }

    private int queryInt(String sql, String[] args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        // An empty result reads as 0.
        int value = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return value;
    }
}
