/*
 * Chainable setters fill the two package-private fields that MessageDisplay turns into the layout
 * gravity and a single margin.
 */
package message;

import android.view.Gravity;

/**
 * Where a message sits on the screen: a gravity and a distance in px from that edge.
 */
public class MessagePosition {

    /**
     * Bottom centre unless setGravity is called.
     */
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Zero by default. It is used as the top margin with a top gravity, and as the bottom margin
     * otherwise.
     */
    int offsetY;

    public MessagePosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public MessagePosition setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
