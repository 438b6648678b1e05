/*
 * Answers one version check against API level 31.
 */
package util;

import android.os.Build;

/**
 * What the device's system allows. From Android 12 (API 31) the system fades out a player when
 * another app starts playing, so playing along with other apps is only fully supported before it.
 */
public class DeviceUtils {

    public static boolean isSupported() {
        // A pure version test; no device model or setting is consulted.
        return Build.VERSION.SDK_INT < 31;
    }
}
