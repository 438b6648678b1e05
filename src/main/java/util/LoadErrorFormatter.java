/*
 * Only a static format method; a null exception gives a fixed placeholder.
 */
package util;

import com.bumptech.glide.load.engine.GlideException;

import java.util.List;

/**
 * One line of text for a failed Glide load: the failure and each root cause, for the log.
 */
public final class LoadErrorFormatter {

    private LoadErrorFormatter() {
    }

    public static String format(GlideException e) {
        if (e == null) {
            return "unknown error";
        }
        // A null message shows as the text null.
        StringBuilder text = new StringBuilder(String.valueOf(e.getMessage()));
        List<Throwable> causes = e.getRootCauses();
        for (Throwable cause : causes) {
            // Each cause is added via toString, its class name and message, as in "msg |
            // java.io.FileNotFoundException: x".
            text.append(" | ").append(cause);
        }
        return text.toString();
    }
}
