/*
 * Checks one runtime permission against the context held by AppContext. The permission is picked
 * by the running SDK level, and nothing is cached.
 */
package utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import util.AppContext;

/**
 * Tells whether the app may read the device's music: READ_MEDIA_AUDIO from API 33,
 * READ_EXTERNAL_STORAGE below.
 */
public class PermissionUtils {

    public static boolean isAllowed() {
        Context context = AppContext.getInstance().getContext();
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.READ_EXTERNAL_STORAGE;
        // checkSelfPermission reports only the current grant, so a permission revoked in settings
        // reads as not granted on the next call.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
