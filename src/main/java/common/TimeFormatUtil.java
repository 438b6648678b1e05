/*
 * Static string helpers: dates through a new SimpleDateFormat on each call, and durations through
 * integer arithmetic.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats dates by pattern and durations as minutes:seconds. */
public class TimeFormatUtil {

    /** time in milliseconds since the epoch, pattern as for SimpleDateFormat. */
    public static String format(long time, String pattern) {
        // A new formatter is made on every call, so no formatter state is shared between threads.
        // Month and day names follow the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A duration in milliseconds as mm:ss; minutes go past 59 rather than adding hours. */
    public static String formatDuration(int duration) {
        // Integer division drops the leftover milliseconds. For example, 125500 ms gives 125 s,
        // which is "02:05", and 3725000 ms gives 3725 s, which is "62:05".
        int seconds = duration / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
