/*
 * Holds one library song's tags, sizes and user state, and passes it between components as a
 * Parcelable. The nine constructor fields are fixed once built, while lyric offset, favourite,
 * status, status time, bitrate and sample rate are set afterwards through setters or the parcel
 * reader. Identity is id plus path. isValid and isSeekable let callers tell the createEmpty
 * placeholder and songs without a length apart from playable ones.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One song of the library, as MusicDatabase stores it. Two songs are equal when id and path are.
 * Durations and lyric offsets are milliseconds, the date is when it was added (milliseconds).
 * Status 1 is a song shown in the lists, 0 a song the user hid. Bitrate and sample rate are -1
 * until read from the file.
 */
public class Music implements Parcelable {

    private int id;
    private String path;
    private String title;
    private String artist;
    private String album;
    private String genre;
    private int duration;
    private long size;
    private long date;
    private int lyricOffset;
    private boolean favorite;
    /**
     * Starts at 1, so every song built here is visible until setStatus says otherwise.
     */
    private int status = 1;
    private long statusTime;
    /**
     * -1 marks "not read yet"; it is not overwritten until setBitrate is called, and the same
     * holds for sampleRate.
     */
    private int bitrate = -1;
    private int sampleRate = -1;

    public Music(int id, String path, String title, String artist, String album, String genre,
                 int duration, long size, long date) {
        this.id = id;
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.duration = duration;
        this.size = size;
        this.date = date;
    }

    /** The placeholder shown when nothing is loaded: id -1, empty texts, not seekable. */
    public static Music createEmpty() {
        // The path is null and the id is -1, so isValid and isSeekable both return false for this
        // object.
        return new Music(-1, null, "", "", "", "", 0, 0, 0);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public long getDate() {
        return date;
    }

    public int getLyricOffset() {
        return lyricOffset;
    }

    public void setLyricOffset(int lyricOffset) {
        this.lyricOffset = lyricOffset;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusTime(long statusTime) {
        this.statusTime = statusTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** False only for the placeholder of createEmpty(). */
    public boolean isValid() {
        return id != -1;
    }

    public boolean isSeekable() {
        // Needs both a real song and a positive length: a valid song whose duration is 0 still
        // cannot be sought.
        return isValid() && duration > 0;
    }

    /** False when the tags name no artist (MediaStore reports "<unknown>" then). */
    public boolean hasArtist() {
        return !TextUtils.isEmpty(artist) && !"<unknown>".equals(artist);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        Music other = (Music) o;
        // TextUtils.equals treats two null paths as equal, so two songs with the same id and no
        // path compare equal.
        return id == other.id && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // For example, id 3 with a null path hashes to 31 * 3 + 0 = 93; the same two fields as
        // equals feed it, so equal songs share a hash.
        return 31 * id + (path == null ? 0 : path.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(date);
        dest.writeInt(lyricOffset);
        // The boolean goes out as an int, and the reader maps only 1 back to true.
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(status);
        dest.writeLong(statusTime);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            // The constructor arguments are read in the exact order writeToParcel wrote the first
            // nine fields. Java evaluates arguments from left to right, which is why this single
            // call works.
            Music music = new Music(in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readInt(), in.readLong(), in.readLong());
            // The six fields outside the constructor follow in the same order as they were
            // written. They are assigned directly because the Creator sits inside the class.
            music.lyricOffset = in.readInt();
            music.favorite = in.readInt() == 1;
            music.status = in.readInt();
            music.statusTime = in.readLong();
            music.bitrate = in.readInt();
            music.sampleRate = in.readInt();
            return music;
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
