/*
 * Holds a compile-time flag, false here, and an error logger that ignores it.
 */
package util;

import android.util.Log;

/** Debug switch for extra logging. Errors passed to logError are always logged. */
public class DebugConfig {

    public static final boolean DEBUG = false;

    public static void logError(String tag, Exception e) {
        // A null message is logged as the text null.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
