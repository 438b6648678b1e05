/*
 * A static wrapper over ShortcutManagerCompat, so callers can decide whether to offer pinning a
 * shortcut.
 */
package compat;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * What the device's launcher allows.
 */
public class StorageUtils {

    /**
     * True when the launcher accepts pinned home-screen shortcuts.
     */
    public static boolean canAddShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
