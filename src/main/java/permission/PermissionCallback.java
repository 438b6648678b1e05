/*
 * A one-method callback that FloatWindowPermission.checkPermissionResult calls with whether the
 * permission is held.
 */
package permission;

/**
 * Told once whether a permission asked for is now held.
 */
public interface PermissionCallback {
    void onResult(boolean succeed);
}
