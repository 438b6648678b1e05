/*
 * Every method reads the resources on each call, so results track the current configuration.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size in pixels and dp, and the orientation, read from the context's resources. */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        // Width in the current orientation, so it swaps with the height on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        // Read from the configuration, not from the display metrics.
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        // An undefined orientation counts as neither landscape nor portrait, so this is not simply
        // the negation of isLandscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
