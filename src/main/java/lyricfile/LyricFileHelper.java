/*
 * getLyricPath names the saved file and saveLyric writes it. findLyricFile looks there first and
 * then beside the audio file, both found from the song's id and path.
 */
package lyricfile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.prisario.music.entity.Music;

import util.AppContext;
import util.DebugConfig;

/**
 * Where a song's lyric file is. A lyric the user saves (typed or found online) goes to the app's
 * "lyric" folder, named by the song's id and audio file name, since the song's own folder may
 * not be writable; it wins over the .lrc file of the same name beside the audio file.
 */
public class LyricFileHelper {

    public static String getLyricPath(Music music, String musicPath) {
        String name = new File(musicPath).getName();
        int dot = name.lastIndexOf('.');
        File folder = new File(AppContext.getInstance().getContext().getFilesDir(), "lyric");
        // For example, id 42 and a/song.mp3 give lyric/42_song.lrc in the files folder. A name
        // with no dot, or only a leading dot, is kept whole.
        return new File(folder, music.getId() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".lrc").getPath();
    }

    public static boolean saveLyric(String text, String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            // Creates the file or overwrites it in full. The result of mkdirs isn't checked; a
            // missing folder shows up as the IOException.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            DebugConfig.logError("LyricFileHelper", e);
            return false;
        }
    }

    /**
     * Null for no song or when neither file exists.
     */
    public static File findLyricFile(Music music) {
        if (!music.isValid()) {
            return null;
        }
        File saved = new File(getLyricPath(music, music.getPath()));
        if (saved.isFile()) {
            return saved;
        }
        String path = music.getPath();
        int dot = path.lastIndexOf('.');
        // A dot counts as an extension only after the last '/', so a/v1.0/track becomes
        // a/v1.0/track.lrc.
        File beside = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".lrc");
        return beside.isFile() ? beside : null;
    }
}
