/*
 * Plain holder for a song's id, title, artist and duration as parsed from search results.
 */
package app.netease;

public class NetEaseSong {
    private long id;
    private String title;
    private String artist;
    private long duration;

    public String getArtist() {
        return artist;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Identity rests on id alone, so two instances with the same id but different titles are
     * equal. LyricLoader relies on this to drop lyric results for a song that is no longer
     * current.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj != null && NetEaseSong.class == obj.getClass() && id == ((NetEaseSong) obj).id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does, which keeps it consistent with
        // equals.
        return (int) (id ^ id >>> 32);
    }

    @Override
    public String toString() {
        return "NetEasySong{mMusicId=" + id + ", mTitle='" + title + '\'' + ", mArtist='" + artist + '\'' + ", mDuration=" + duration + '}';
    }
}
