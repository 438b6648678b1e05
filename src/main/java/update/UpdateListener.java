/*
 * Single callback; addListener also calls it at once with the last answer.
 */
package update;

/**
 * Told the answer of every update check, on the main thread.
 */
public interface UpdateListener {

    void onUpdateStateChanged(UpdateEvent event);
}
