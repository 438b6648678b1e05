/*
 * Immutable value, built on a worker thread and read on the main thread.
 */
package update;

/**
 * The answer of an update check: whether the server knows a newer version than the installed
 * one, and that version's name.
 */
public class UpdateEvent {

    private final boolean newVersion;
    /**
     * The server's name for its latest version, shown in the new-version dialog.
     */
    private final String versionName;

    public UpdateEvent(boolean newVersion, String versionName) {
        this.newVersion = newVersion;
        this.versionName = versionName;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }

    public String getVersionName() {
        return versionName;
    }
}
