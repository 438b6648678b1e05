/*
 * Sort menu for the artist list; its set id -4 is the key under which AppSettings keeps this
 * list's sort key and reverse flag.
 */
package menudialog;

/**
 * Sort menu of the artist list.
 */
public class SortArtistDialog extends SetSortDialog {

    public static SortArtistDialog newInstance() {
        return new SortArtistDialog();
    }

    @Override
    protected int getSetId() {
        return -4;
    }
}
