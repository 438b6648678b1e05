/*
 * Immutable message carrying the new value of the swipe setting, fixed at construction.
 */
package event;

/**
 * Posted when the "swipe to change songs" setting was switched.
 */
public class SwipeEnabledEvent {

    private final boolean enabled;

    public SwipeEnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
