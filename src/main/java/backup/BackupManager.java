/*
 * Turns every playlist from MusicDatabase, favourites included through getPlaylists(true), into a
 * JSON file named with a timestamp, and reads such a file back by matching song paths against the
 * songs now in the library. backup and restore share only the folder from getBackupFolder;
 * getBackupFiles lists that folder so a file can be picked and passed to restore. Songs are
 * identified by path alone, so a file that has moved since the backup is skipped on restore.
 */
package backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.MusicDatabase;
import util.AppContext;

/**
 * Backs the playlists (the favourites included) up to JSON files in the app's "backup" folder:
 * {"playlists": [{"id": 1, "name": "...", "songs": ["/path", ...]}, ...]}, and restores them.
 * A restore adds the songs still in the library to the favourites (id 1) or to the playlist of
 * the same name, made when missing; nothing is removed. Call both off the main thread.
 */
public class BackupManager {

    /**
     * The folder sits under the app's private files directory; backup creates it, while the
     * readers cope with it being absent.
     */
    private static File getBackupFolder() {
        return new File(AppContext.getInstance().getContext().getFilesDir(), "backup");
    }

    /** Writes a new backup file; false if it could not be written. */
    public static boolean backup() {
        MusicDatabase database = MusicDatabase.getInstance();
        File folder = getBackupFolder();
        folder.mkdirs();
        // The millisecond timestamp keeps file names apart, and the writer uses UTF-8 to match the
        // decoding in restore.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "playlists_" + System.currentTimeMillis() + ".json")), "UTF-8")) {
            JSONArray playlists = new JSONArray();
            for (MusicSet set : database.getPlaylists(true)) {
                JSONArray songs = new JSONArray();
                for (Music music : database.getMusicList(set)) {
                    songs.put(music.getPath());
                }
                playlists.put(new JSONObject().put("id", set.getId()).put("name", set.getName()).put("songs", songs));
            }
            out.write(new JSONObject().put("playlists", playlists).toString());
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /** The backup files, newest first. */
    public static List<File> getBackupFiles() {
        // listFiles returns null when the folder does not exist yet, and that becomes an empty
        // list.
        File[] files = getBackupFolder().listFiles((dir, name) -> name.endsWith(".json"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // b is compared with a, so the larger modification time comes first.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    /** False if the file cannot be read as a backup; then nothing was changed. */
    public static boolean restore(Context context, File file) {
        JSONArray playlists;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read at once into an array sized by its length cast to int.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            // A parse error or a missing "playlists" array returns false before any database call,
            // so a bad file changes nothing.
            playlists = new JSONObject(new String(data, "UTF-8")).getJSONArray("playlists");
        } catch (IOException | JSONException e) {
            return false;
        }
        MusicDatabase database = MusicDatabase.getInstance();
        Map<String, Music> library = new HashMap<>();
        // Indexes the songs by path; if two songs share a path, the last one wins.
        for (Music music : database.getMusicList(-16)) {
            library.put(music.getPath(), music);
        }
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject item = playlists.optJSONObject(i);
            // Entries that are not objects, or that have no "songs" array, are skipped without
            // failing the restore.
            JSONArray paths = item == null ? null : item.optJSONArray("songs");
            if (paths == null) {
                continue;
            }
            List<Music> songs = new ArrayList<>();
            for (int j = 0; j < paths.length(); j++) {
                // Paths that are no longer in the library, and entries that are not strings, find
                // no song and are dropped.
                Music music = library.get(paths.optString(j));
                if (music != null) {
                    songs.add(music);
                }
            }
            // The target playlist is found or created even when no song matched, so a restore can
            // leave a new empty playlist. optInt gives 0 when the id is missing, so such an entry
            // is looked up by name.
            database.addMusicsToPlaylist(songs, findPlaylist(database, item.optInt("id"), item.optString("name")));
        }
        return true;
    }

    private static MusicSet findPlaylist(MusicDatabase database, int id, String name) {
        // The favourites are reached only by id 1; they are never matched by name or created.
        if (id == 1) {
            return new MusicSet(1);
        }
        // Names are compared exactly and case-sensitively against getPlaylists(false), the first
        // match wins, and a new playlist is made only when none matches.
        for (MusicSet set : database.getPlaylists(false)) {
            if (name.equals(set.getName())) {
                return set;
            }
        }
        return database.createPlaylist(name);
    }
}
