/*
 * The pending request code is a single static field, so only the latest requestPermission is
 * remembered; a second request before the check replaces the first. The settings page is started
 * with startActivity, so no result comes back, and the check on resume reads the current state
 * instead.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import util.ToastUtils;

/**
 * The "draw over other apps" permission that desktop lyrics need (held from install below
 * Android 6). requestPermission shows the tip and opens the system page for it; the caller's
 * onResume then passes the same request code to checkPermissionResult, which answers once,
 * for a request that was made, whether the permission is now held.
 */
public class FloatWindowPermission {

    /**
     * -1 means no request is waiting.
     */
    private static int pendingRequest = -1;

    public static boolean hasPermission(Context context) {
        // canDrawOverlays exists only from API 23, and below that the permission counts as held.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void requestPermission(Activity activity, String tip, int requestCode) {
        // Stored before the settings page opens, so the matching check on return finds it.
        pendingRequest = requestCode;
        ToastUtils.show(activity, tip);
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }

    public static void checkPermissionResult(Activity activity, int requestCode, PermissionCallback callback) {
        if (pendingRequest == requestCode) {
            // Cleared before the callback, so a later onResume with the same code does nothing
            // until a new request is made.
            pendingRequest = -1;
            callback.onResult(hasPermission(activity));
        }
    }
}
