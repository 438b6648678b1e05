/*
 * Fixes the group's types to a list of MusicSet and a list of Music. It adds setters that fill the
 * inherited fields, which stay null until set.
 */
package model;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * The hidden folders and hidden songs, loaded together for the hidden-folders screen.
 */
public class MusicListHolder extends MusicGroup<List<MusicSet>, List<Music>> {

    public void setMusicSets(List<MusicSet> musicSets) {
        this.sets = musicSets;
    }

    public void setMusicList(List<Music> musicList) {
        this.musics = musicList;
    }
}
