/*
 * Message posted with a request type fixed at construction.
 */
package event;

/**
 * Posted when the play queue was changed from outside the player controls (e.g. reordered),
 * so the controls reload what they show.
 */
public class PlayRequest {

    private final int type;

    public PlayRequest(int type) {
        this.type = type;
    }
}
