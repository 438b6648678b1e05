/*
 * Wraps one set as an artwork target, plus an applyAll flag that is meaningful only for album,
 * artist and genre sets. The stored artwork comes from MusicDatabase, and the search key is
 * derived from the set's name. The set and the flag are parcelled in that order.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

import java.io.File;

import data.MusicDatabase;

/**
 * The artwork of a set, stored under the key MusicDatabase.updateSetArtwork uses (playlists by
 * id, folders by path, the others by name). Albums, artists and genres (-5, -4, -8) may also give
 * the picture to each of their songs (apply to all).
 */
public class MusicSetArtworkRequest extends ArtworkRequest {

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel source) {
            MusicSetArtworkRequest request = new MusicSetArtworkRequest((MusicSet) source.readParcelable(MusicSet.class.getClassLoader()));
            // The flag is read after the nested set, mirroring writeToParcel; any nonzero int
            // counts as true.
            request.applyAll = source.readInt() != 0;
            return request;
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };

    private final MusicSet musicSet;
    /**
     * Not part of the constructor, so it starts false. Callers set it after checking
     * supportsApplyAll.
     */
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    public boolean supportsApplyAll() {
        int id = musicSet.getId();
        // Only album (-5), artist (-4) and genre (-8) sets qualify.
        return id == -5 || id == -4 || id == -8;
    }

    @Override
    public boolean isMusicSet() {
        return true;
    }

    @Override
    public String getArtworkPath() {
        return MusicDatabase.getInstance().getSetArtwork(musicSet);
    }

    @Override
    public String getSearchKey() {
        // Folder sets (-6) carry a full path as their name, so only its last segment is searched.
        // For example, "/sdcard/Music/Rock" becomes "Rock"; every other set searches its whole
        // name.
        return musicSet.getId() == -6 ? new File(musicSet.getName()).getName() : musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(musicSet, flags);
        dest.writeInt(applyAll ? 1 : 0);
    }
}
