/*
 * Immutable pair of the set before and after the change; both getters return the references given
 * to the constructor, unchanged.
 */
package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted when a set was changed (e.g. a playlist renamed), with the set as it was and as it is.
 */
public class MusicSetChangedEvent {

    private final MusicSet oldSet;
    private final MusicSet newSet;

    public MusicSetChangedEvent(MusicSet oldSet, MusicSet newSet) {
        this.oldSet = oldSet;
        this.newSet = newSet;
    }

    public MusicSet getOldSet() {
        return oldSet;
    }

    public MusicSet getNewSet() {
        return newSet;
    }
}
