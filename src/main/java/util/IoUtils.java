/*
 * A helper that lets finally blocks close streams without a try of their own.
 */
package util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams quietly; a null stream is skipped.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; runtime exceptions from close still propagate.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
