/*
 * Carries one display mode number in an immutable DisplayInfo; callers build events only through
 * create, since both constructors are closed to them.
 */
package display;

/**
 * The video player's display mode changed; mode 3 is fullscreen (PlayerManager keeps the mode).
 */
public class DisplayChangedEvent {

    private final DisplayInfo displayInfo;

    private DisplayChangedEvent(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * Wraps the mode unchanged; no range check is made.
     */
    public static DisplayChangedEvent create(int mode) {
        return new DisplayChangedEvent(new DisplayInfo(mode));
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public static class DisplayInfo {

        private final int mode;

        DisplayInfo(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }
}
