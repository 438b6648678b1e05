/*
 * Wrappers that spare callers null checks; parseInt never throws, answering def instead.
 */
package util;

import android.text.TextUtils;

/** Null-safe text and equality checks, and lenient number parsing. */
public class MusicUtils {

    public static boolean isEmpty(CharSequence text) {
        // Whitespace counts as text here, unlike isBlank.
        return TextUtils.isEmpty(text);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Null-safe equals: two nulls are the same. */
    public static boolean isSame(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Parses text in the radix, or returns def for null, bad text or a value past 32 bits. Values
     * up to 0xFFFFFFFF wrap to int, so 8-digit hex colours with alpha ("ff262626") parse.
     */
    public static int parseInt(String text, int radix, int def) {
        try {
            // Parsing as long leaves room above Integer.MAX_VALUE for the unsigned range.
            long value = Long.parseLong(text, radix);
            // Example: hex "100000000" exceeds 0xFFFFFFFF and "-80000001" falls below the int
            // minimum, so both give def.
            return value < Integer.MIN_VALUE || value > 0xFFFFFFFFL ? def : (int) value;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
