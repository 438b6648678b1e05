/*
 * A process-wide static map guarded by the class lock, plus one helper for PendingIntent flags.
 */
package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-memory hand-over for objects too large or not parcelable enough for a Bundle: a screen
 * puts the object under a key and the next one reads it, usually removing it. Nothing is
 * written to disk, so the values last only as long as the process.
 */
public final class PrefUtil {

    private static final Map<String, Object> values = new HashMap<>();

    private PrefUtil() {
    }

    public static synchronized void put(String key, Object value) {
        // A later put under the same key replaces the earlier value.
        values.put(key, value);
    }

    public static synchronized Object get(String key, boolean remove) {
        // null means either no entry or a stored null; removing hands the value out once, so a
        // second read gets null.
        return remove ? values.remove(key) : values.get(key);
    }

    /**
     * Flags for a PendingIntent that nobody fills in: immutable where the platform knows it,
     * which Android 12 and later require.
     */
    public static int getPendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= 23) {
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent;
            // FLAG_IMMUTABLE exists from API 23.
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
