/*
 * Describes one list of songs: its kind, coded in the id, plus a name, a path, counts and a sort
 * place. It travels between components as a Parcelable, and copyFrom overwrites one instance with
 * another's fields. Equality uses id, name and path together, so two folder or artist sets with
 * the same kind id stay distinct when their name or path differs.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A list of songs. The id tells the kind: -1 all songs, -2 recently played, -3 last added,
 * -11 top tracks, -4 an artist, -5 an album, -6 a folder, -8 a genre, -9 the play queue,
 * -14 a hidden folder (by its path), -16 the directory entry, -18 the hidden songs, 1 the favourites and
 * every id above 1 a user playlist. Artist, album and genre sets are named by their tag,
 * folder sets carry their path as both name and path. Two sets are equal when id, name and
 * path are.
 */
public class MusicSet implements Parcelable {

    private int id;
    private String name;
    private String path;
    private int musicCount;
    private int albumCount;
    /**
     * Zero until setSort is called; only playlist sets are given a place.
     */
    private int sort;

    /**
     * Leaves id 0 and name and path null, so the set is a blank until copyFrom or the setters fill
     * it.
     */
    public MusicSet() {
    }

    public MusicSet(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setCount(int musicCount) {
        this.musicCount = musicCount;
    }

    /** For an artist set: how many albums the artist's songs come from. */
    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /** A playlist's place in the playlist page, counting from 1. */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Every field, the id included, is overwritten, so this object takes on the other's identity
     * in place. Anyone holding a reference to it sees the change, and it now equals other.
     */
    public void copyFrom(MusicSet other) {
        id = other.id;
        name = other.name;
        path = other.path;
        musicCount = other.musicCount;
        albumCount = other.albumCount;
        sort = other.sort;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicSet)) {
            return false;
        }
        MusicSet other = (MusicSet) o;
        // Null names or paths match only other nulls, through TextUtils.equals.
        return id == other.id && TextUtils.equals(name, other.name) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields as equals. For example, the favourites set (id 1) with null
        // name and path gives 31 * (31 * 1 + 0) + 0 = 961.
        return 31 * (31 * id + (name == null ? 0 : name.hashCode())) + (path == null ? 0 : path.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(musicCount);
        dest.writeInt(albumCount);
        dest.writeInt(sort);
    }

    public static final Creator<MusicSet> CREATOR = new Creator<MusicSet>() {
        @Override
        public MusicSet createFromParcel(Parcel in) {
            // The id comes first through the constructor, then the rest in writeToParcel's order:
            // name, path, song count, album count, sort.
            MusicSet set = new MusicSet(in.readInt());
            set.name = in.readString();
            set.path = in.readString();
            set.musicCount = in.readInt();
            set.albumCount = in.readInt();
            set.sort = in.readInt();
            return set;
        }

        @Override
        public MusicSet[] newArray(int size) {
            return new MusicSet[size];
        }
    };
}
