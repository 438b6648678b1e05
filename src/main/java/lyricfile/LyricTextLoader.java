/*
 * Both methods funnel into readFile, which reads the whole file at once and logs any failure
 * before returning null.
 */
package lyricfile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lyric.Lyric;
import util.DebugConfig;

/**
 * Reads lyric files as UTF-8 text, without a leading byte-order mark; null when the file cannot
 * be read.
 */
public class LyricTextLoader {

    public static String readText(Lyric lyric) {
        return readFile(lyric.getPath());
    }

    public static String readFile(String path) {
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            // A UTF-8 byte-order mark decodes to U+FEFF, which trim does not remove. Left in
            // place, it would stop Lyric.parse from seeing the first line's leading time tag.
            return text.startsWith("\uFEFF") ? text.substring(1) : text;
        } catch (IOException e) {
            DebugConfig.logError("LyricTextLoader", e);
            return null;
        }
    }
}
