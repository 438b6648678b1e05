/*
 * Path helpers working on strings, plus a recursive delete; isExternalPath reads the primary
 * storage root and delete changes the device.
 */
package util;

import android.os.Environment;

import java.io.File;

/** Path helpers for folders and files on the device. */
public class FolderUtils {

    /** The key a folder's artwork is stored under: its path without trailing separators. */
    public static String getPathKey(String path) {
        int end = path.length();
        // end > 1 keeps a lone separator: "/" stays "/", while "/music//" becomes "/music".
        while (end > 1 && path.charAt(end - 1) == File.separatorChar) {
            end--;
        }
        return path.substring(0, end);
    }

    /** True for a path outside the primary shared storage, e.g. on an SD card or USB drive. */
    public static boolean isExternalPath(String path) {
        String primary = getPathKey(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The added separator keeps a sibling such as /a/bc from matching a primary root /a/b.
        return !(path.equals(primary) || path.startsWith(primary + File.separator));
    }

    public static String getParentPath(String path) {
        // Null when the path has no parent part.
        return new File(path).getParent();
    }

    /** The file's extension, with or without its dot; "" when the name has none. */
    public static String getSuffix(String path, boolean withDot) {
        int dot = path.lastIndexOf('.');
        // A dot before the last separator belongs to a folder: "a.b/c" gives "", while
        // "x/song.mp3" gives ".mp3" or "mp3".
        if (dot <= path.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return path.substring(withDot ? dot : dot + 1);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a folder must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
