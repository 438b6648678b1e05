package folder;

/**
 * A row of the add-hidden-folders list: a folder or a song. Rows are equal when they wrap equal
 * entries, so a selection survives the list being rebuilt.
 */
public abstract class Folder {

    /** Whether the row shows the keyword (already lowercased). */
    public abstract boolean matches(String keyword);
}
