/*
 * Immutable carrier of the style id from showMenu to the EventBus subscribers.
 */
package videostyle;

/**
 * Posted on the EventBus when the user picks another video style (see settings.VideoSettings).
 */
public class VideoStyleEvent {

    private final int style;

    public VideoStyleEvent(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
