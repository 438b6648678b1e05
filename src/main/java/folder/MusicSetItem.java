/*
 * Folder row: the keyword is searched in the lowercased path, and equality and hash delegate to
 * the wrapped MusicSet, so two rows for equal sets count as one.
 */
package folder;

import com.prisario.music.entity.MusicSet;

/**
 * A folder row: matches a keyword found in its path, case ignored.
 */
public class MusicSetItem extends Folder {

    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean matches(String keyword) {
        // An empty keyword matches every row that has a path; a null path never matches.
        return musicSet.getPath() != null && musicSet.getPath().toLowerCase().contains(keyword);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicSetItem && musicSet.equals(((MusicSetItem) o).musicSet);
    }

    @Override
    public int hashCode() {
        return musicSet.hashCode();
    }
}
