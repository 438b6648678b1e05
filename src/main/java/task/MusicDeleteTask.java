/*
 * Collects the target of a confirm dialog through chained setters, each returning this, and
 * resolves the songs to act on in getMusicList.
 */
package task;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.List;

import data.MusicDatabase;

/**
 * What a confirm dialog acts on: one song, a list of songs or a set, and the set a song is shown
 * in (for "remove from list").
 */
public class MusicDeleteTask {
    private Music music;
    private MusicSet musicSet;
    private List<Music> musicList;

    public MusicDeleteTask setMusic(Music music) {
        this.music = music;
        return this;
    }

    public MusicDeleteTask setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public MusicDeleteTask setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    /**
     * The songs given, else the one song, else the set's songs read from the database (so this
     * runs off the main thread).
     */
    public List<Music> getMusicList() {
        // An explicit list wins even when music or musicSet is also set, and an empty list is
        // returned as is rather than falling through.
        if (musicList != null) {
            return musicList;
        }
        if (music != null) {
            // A fixed one-element list, so callers must not add to it or remove from it.
            return Collections.singletonList(music);
        }
        return MusicDatabase.getInstance().getMusicList(musicSet);
    }
}
