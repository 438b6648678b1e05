/*
 * Chainable setters fill package-private fields that MessageDisplay reads to build the message's
 * background drawable and its padding.
 */
package message;

/**
 * Look of a message: background colour, corner radius and padding in px; the text is white.
 */
public class TextStyle {

    /**
     * Used unless setBackgroundColor is called.
     */
    int backgroundColor = 0xff262626;
    /**
     * Zero, meaning square corners, until set.
     */
    int cornerRadius;
    /**
     * Zero by default; MessageDisplay doubles it on the left and right.
     */
    int padding;

    public TextStyle setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TextStyle setCornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    public TextStyle setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
