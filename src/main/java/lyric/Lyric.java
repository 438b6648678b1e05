/*
 * parse is the only way to build a Lyric. It scans each line for leading time tags and collects
 * timed and plain lines apart, keeping the timed ones whenever any exist and dropping the plain
 * text then. getText and findLine both index the one sorted list.
 */
package lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed lyric, read from the file at path. LRC lines ("[mm:ss.xx]text", several time tags
 * on one line repeat its text) are kept in time order; tags such as [ti:...] are skipped. A text
 * whose lines carry no time tag at all is kept line by line as TYPE_TEXT, the "timestamp error"
 * case: it has no current line to follow.
 */
public class Lyric {
    public static final int TYPE_LRC = 1;
    public static final int TYPE_TEXT = 5;

    /**
     * Matches minutes of 1 to 3 digits and seconds of 1 or 2, not capped at 59, then an optional
     * 1-to-3-digit fraction after '.' or ':'.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    /**
     * Matches a whole-line info tag made of letters or '#' before the colon. Only lines without
     * time tags are checked against it.
     */
    private static final Pattern INFO_TAG = Pattern.compile("\\[[A-Za-z#]+:[^\\]]*\\]");

    private final String path;
    private final int type;
    private final List<Line> lines;

    private Lyric(String path, int type, List<Line> lines) {
        this.path = path;
        this.type = type;
        this.lines = lines;
    }

    /**
     * Null when the text holds no line at all.
     */
    public static Lyric parse(String path, String text) {
        List<Line> timed = new ArrayList<>();
        List<Line> plain = new ArrayList<>();
        for (String raw : text.split("\\r?\\n|\\r")) {
            String line = raw.trim();
            Matcher matcher = TIME_TAG.matcher(line);
            int end = 0;
            List<Long> times = new ArrayList<>();
            // Only tags that follow one another from the start of the line count. A tag after text
            // ends the loop and stays part of the text.
            while (matcher.find() && matcher.start() == end) {
                String fraction = matcher.group(3) == null ? "0" : matcher.group(3);
                // One digit is tenths, two hundredths, three milliseconds.
                long ms = Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
                // For example, [01:02.5] gives 60000 + 2000 + 500 = 62500 ms.
                times.add(Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000 + ms);
                end = matcher.end();
            }
            if (!times.isEmpty()) {
                String lineText = line.substring(end).trim();
                for (long time : times) {
                    // A line with several tags is added once per time. A tag with nothing after it
                    // still adds a line with empty text.
                    timed.add(new Line(time, lineText));
                }
            } else if (!line.isEmpty() && !INFO_TAG.matcher(line).matches()) {
                plain.add(new Line(-1, line));
            }
        }
        if (!timed.isEmpty()) {
            // The sort is stable, so lines with equal times keep file order.
            Collections.sort(timed, (a, b) -> Long.compare(a.time, b.time));
            return new Lyric(path, TYPE_LRC, timed);
        }
        return plain.isEmpty() ? null : new Lyric(path, TYPE_TEXT, plain);
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public int size() {
        return lines.size();
    }

    public String getText(int index) {
        return lines.get(index).text;
    }

    /**
     * The index of the last line whose time is at or before time; -1 before the first line and
     * for a TYPE_TEXT lyric.
     */
    public int findLine(long time) {
        int found = -1;
        if (type == TYPE_LRC) {
            // A linear scan that stops at the first later line. For example, times 0, 5000 and
            // 9000 with time 6000 give 1.
            for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++) {
                found = i;
            }
        }
        return found;
    }

    private static class Line {
        final long time;
        final String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }
}
