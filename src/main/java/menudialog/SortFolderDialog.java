/*
 * Sort menu for the folder list; its set id -6 is the key under which AppSettings keeps this
 * list's sort key and reverse flag.
 */
package menudialog;

/**
 * Sort menu of the folder list.
 */
public class SortFolderDialog extends SetSortDialog {

    public static SortFolderDialog newInstance() {
        return new SortFolderDialog();
    }

    @Override
    protected int getSetId() {
        return -6;
    }
}
