/*
 * Immutable message of three independent booleans fixed at construction; a receiver checks each
 * getter and handles only what changed, and several can be true in one event, such as size and
 * colour together.
 */
package event;

/**
 * Posted when a lyric display setting changed; each flag names one setting: text size, text
 * colour, auto-scroll.
 */
public class LyricStyle {

    private final boolean sizeChanged;
    private final boolean colorChanged;
    private final boolean autoScrollChanged;

    public LyricStyle(boolean sizeChanged, boolean colorChanged, boolean autoScrollChanged) {
        this.sizeChanged = sizeChanged;
        this.colorChanged = colorChanged;
        this.autoScrollChanged = autoScrollChanged;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }
}
