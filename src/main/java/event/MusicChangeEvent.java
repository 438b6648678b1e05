/*
 * Immutable holder of the changed song; getMusic returns the very object given to the constructor.
 */
package event;

import com.prisario.music.entity.Music;

/**
 * Posted when data of a song changed in place (e.g. its lyric offset), carrying the song.
 */
public class MusicChangeEvent {

    private final Music music;

    public MusicChangeEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
