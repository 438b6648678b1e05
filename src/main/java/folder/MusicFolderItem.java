/*
 * Song row for the hidden-folders search: title and artist are lowercased with the default locale
 * and the keyword is searched in either, while equality and hash follow the wrapped Music.
 */
package folder;

import com.prisario.music.entity.Music;

/**
 * A song row: matches a keyword found in its title or artist, case ignored.
 */
public class MusicFolderItem extends Folder {

    private final Music music;

    public MusicFolderItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean matches(String keyword) {
        return contains(music.getTitle(), keyword) || contains(music.getArtist(), keyword);
    }

    private static boolean contains(String text, String keyword) {
        // A null field never matches; only the text is lowered here, so the keyword must come in
        // lowercase.
        return text != null && text.toLowerCase().contains(keyword);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicFolderItem && music.equals(((MusicFolderItem) o).music);
    }

    @Override
    public int hashCode() {
        return music.hashCode();
    }
}
