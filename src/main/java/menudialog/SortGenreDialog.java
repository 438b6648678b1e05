/*
 * Sort menu for the genre list; its set id -8 is the key under which AppSettings keeps this list's
 * sort key and reverse flag.
 */
package menudialog;

/**
 * Sort menu of the genre list.
 */
public class SortGenreDialog extends SetSortDialog {

    public static SortGenreDialog newInstance() {
        return new SortGenreDialog();
    }

    @Override
    protected int getSetId() {
        return -8;
    }
}
