/*
 * A static WeakHashMap binds each view to its current song. Worker tasks read and parse files, and
 * deliver posts the result back through TaskRunner, where it is matched against every binding.
 */
package lyric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import executor.ThreadExecutors;
import lyricfile.LyricFileHelper;
import lyricfile.LyricTextLoader;
import util.MusicUtils;
import util.TaskRunner;

/**
 * Reads lyrics off the main thread and shows them in the lyric views of their song. load binds a
 * view to a song (the last song given wins) and reads that song's lyric file; loadLyric reads a
 * given file, e.g. one just saved, for every view bound to that song. A result for a song a view
 * no longer shows is dropped.
 */
public class LyricLoader {

    /**
     * Weak keys let a discarded view drop out without an unbind call.
     */
    private static final Map<LyricView, Music> views = new WeakHashMap<>();

    public static void load(LyricView view, Music music) {
        if (view == null) {
            return;
        }
        views.put(view, music);
        view.setDuration(music.getDuration());
        ThreadExecutors.getExecutor().execute(() -> {
            File file = LyricFileHelper.findLyricFile(music);
            // A song without a lyric file still delivers null, so the view gets a result either
            // way.
            deliver(music, file == null ? null : read(file.getPath()));
        });
    }

    public static void loadLyric(Music music, String path) {
        ThreadExecutors.getExecutor().execute(() -> deliver(music, read(path)));
    }

    private static Lyric read(String path) {
        String text = LyricTextLoader.readFile(path);
        return text == null ? null : Lyric.parse(path, text);
    }

    private static void deliver(Music music, Lyric lyric) {
        TaskRunner.getInstance().post(() -> {
            // Iterates a copy, so a setLyric that binds views again, or weak entries cleared
            // meanwhile, cannot disturb the loop.
            for (Map.Entry<LyricView, Music> entry : new ArrayList<>(views.entrySet())) {
                // A view bound to another song since the read began is skipped.
                if (MusicUtils.isSame(entry.getValue(), music)) {
                    entry.getKey().setLyric(lyric);
                }
            }
        });
    }
}
