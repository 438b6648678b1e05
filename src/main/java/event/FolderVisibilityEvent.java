/*
 * Immutable message carrying the new shown state of hidden folders, fixed at construction.
 */
package event;

/**
 * Posted when hidden folders are switched between shown and not shown.
 */
public class FolderVisibilityEvent {

    private final boolean visible;

    public FolderVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
