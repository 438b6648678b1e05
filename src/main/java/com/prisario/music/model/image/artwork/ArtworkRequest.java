/*
 * Bases the two kinds of artwork target, one song or one set, both created through fromMusic and
 * fromMusicSet. Callers ask canApplyDirectly before applying a picture path, and use isMusic or
 * isMusicSet to reach the subtype.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * What ArtworkDialog sets a picture for: a song or a set. A picture on the net (an http URL)
 * cannot be applied directly: it is downloaded first (artwork.ArtworkSaveTask).
 */
public abstract class ArtworkRequest implements Parcelable {

    public static ArtworkRequest fromMusic(Music music) {
        return new MusicArtworkRequest(music);
    }

    public static ArtworkRequest fromMusicSet(MusicSet set) {
        return new MusicSetArtworkRequest(set);
    }

    public boolean canApplyDirectly(String path) {
        // A null path counts as direct. Any path starting with "http", https included, needs a
        // download first.
        return path == null || !path.startsWith("http");
    }

    /**
     * Both flags default to false; each subclass overrides exactly one to return true.
     */
    public boolean isMusic() {
        return false;
    }

    public boolean isMusicSet() {
        return false;
    }

    /**
     * The artwork stored now for the song or set, or null. Reads the database.
     */
    public abstract String getArtworkPath();

    /**
     * The words the image search looks for.
     */
    public abstract String getSearchKey();

    @Override
    public int describeContents() {
        return 0;
    }
}
