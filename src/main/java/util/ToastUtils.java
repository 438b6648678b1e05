/*
 * Thin wrappers over Toast.makeText; the forms without a duration use LENGTH_SHORT.
 */
package util;

import android.content.Context;
import android.widget.Toast;

/** Shows short toasts from a string resource or a text. Must be called on the main thread. */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        // duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, CharSequence text) {
        // The text form lets callers show text built at run time.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
