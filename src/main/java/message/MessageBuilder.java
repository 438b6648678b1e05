/*
 * Collects the text, style and position of one message in package-private fields that
 * MessageDisplay reads directly. Each setter returns the builder so calls chain. A builder starts
 * with its own default TextStyle and MessagePosition. setTextStyle and setPosition swap the whole
 * object rather than merging values into it.
 */
package message;

import android.app.Activity;

/**
 * A short message to show over an activity with MessageDisplay.show.
 */
public class MessageBuilder {

    final Activity activity;
    String message;
    TextStyle textStyle = new TextStyle();
    MessagePosition position = new MessagePosition();

    public MessageBuilder(Activity activity) {
        this.activity = activity;
    }

    public MessageBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageBuilder setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public MessageBuilder setPosition(MessagePosition position) {
        this.position = position;
        return this;
    }
}
