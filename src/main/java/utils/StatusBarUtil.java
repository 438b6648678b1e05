/*
 * Two static helpers that read from or write to views the caller passes in; they share no state
 * and can be called in any order.
 */
package utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

/** Status bar helpers: size a spacer view to the bar's height, switch the bar's icon colour. */
public class StatusBarUtil {

    /** Sets the view's height to the status bar's, for a spacer under a drawn-behind bar. */
    public static void applyStatusBarHeight(View view) {
        Resources resources = view.getResources();
        // The height is looked up by name in the framework's resources. An id of 0 means it was
        // not found, and the spacer then collapses to zero.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The view must already have layout params, as it does after being inflated into a parent;
        // otherwise params is null and the next assignment throws.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = id == 0 ? 0 : resources.getDimensionPixelSize(id);
        view.setLayoutParams(params);
    }

    /** Dark status bar icons for a light background; needs API 23, ignored below. */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Read-modify-write, so only the light-bar bit changes and the other system UI flags
            // on the decor view stay set.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
