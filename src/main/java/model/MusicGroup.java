/*
 * Holds the two lists in protected fields with getters only, so subclasses decide how the fields
 * are filled.
 */
package model;

/**
 * A list of sets and a list of songs handed together to one adapter.
 */
public class MusicGroup<S, M> {

    protected S sets;
    protected M musics;

    public S getSets() {
        return sets;
    }

    public M getMusics() {
        return musics;
    }
}
