/*
 * Wraps one song as an artwork target. It answers the stored-artwork question through
 * MusicDatabase and the search question with the song's title, and parcels by nesting the Music
 * parcelable.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.Music;

import data.MusicDatabase;

/**
 * The artwork of one song; searched for by its title.
 */
public class MusicArtworkRequest extends ArtworkRequest {

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel source) {
            // Reads back the nested Music with Music's class loader, matching the writeParcelable
            // call in writeToParcel.
            return new MusicArtworkRequest((Music) source.readParcelable(Music.class.getClassLoader()));
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };

    private final Music music;

    /**
     * Package-private, so code outside this package goes through ArtworkRequest.fromMusic.
     */
    MusicArtworkRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    public String getArtworkPath() {
        // Queries the database on every call, so the answer reflects the latest save rather than a
        // cached value.
        return MusicDatabase.getInstance().getMusicArtwork(music);
    }

    @Override
    public String getSearchKey() {
        return music.getTitle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(music, flags);
    }
}
