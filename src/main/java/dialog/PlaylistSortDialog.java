/*
 * A sort menu for the playlist list as a whole, kept in the global AppSettings keys
 * "playlist_sort" and "playlist_sort_reverse". buildMenuItems checks the entry matching those
 * values, treating "default" as the unset column. onMenuItemClick maps the tapped title to a
 * column and flag, and saveSort stores them and notifies the player right away on the calling
 * thread.
 */
package dialog;

import base.BaseMenuDialog;

import audio.mp3player.music.player.R;

import helper.AppSettings;

import player.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog extends SortDialog {

    public static PlaylistSortDialog newInstance() {
        return new PlaylistSortDialog();
    }

    @Override
    protected void onMenuItemClick(BaseMenuDialog.MenuItem2 item) {
        String column = null;
        boolean reverse = false;
        // Dismisses for every tap, including unknown items that then return without saving.
        dismissAllowingStateLoss();
        if (item.getTitleId() == R.string.sort_default) {
            column = "default";
        } else if (item.getTitleId() == R.string.sort_title) {
            column = "name";
        } else if (item.getTitleId() == R.string.sort_title_reverse) {
            column = "name";
            reverse = true;
        } else if (item.getTitleId() == R.string.sort_track_number) {
            column = "amount";
        } else if (item.getTitleId() == R.string.sort_add_time) {
            column = "date";
        } else if (item.getTitleId() == R.string.sort_reverse_all) {
            // Leaves column null so only the reverse flag flips, for example false to true. Other
            // entries reset it to false.
            reverse = !AppSettings.getInstance().getBoolean("playlist_sort_reverse", false);
        } else {
            return;
        }
        saveSort(column, reverse);
    }

    private void saveSort(String column, boolean reverse) {
        // A null column, from the reverse toggle, keeps the stored sort column.
        if (column != null) {
            AppSettings.getInstance().putString("playlist_sort", column);
        }
        AppSettings.getInstance().putBoolean("playlist_sort_reverse", reverse);
        // Runs on the calling thread, unlike MusicSetSortDialog, which does its work on the
        // background executor.
        MusicPlayer.getInstance().notifyMusicListChanged();
    }

    @Override
    protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
        String sort = AppSettings.getInstance().getString("playlist_sort", "default");
        boolean reverse = AppSettings.getInstance().getBoolean("playlist_sort_reverse", false);
        List<BaseMenuDialog.MenuItem2> items = new ArrayList<>();
        items.add(SortItem.createItem(R.string.sort_default, "default".equals(sort)).setIcon(R.drawable.vector_menu_sort_album));
        // "name" is shared by both title orders, so the reverse flag picks which one is checked.
        items.add(SortItem.createItem(R.string.sort_title, "name".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortItem.createItem(R.string.sort_title_reverse, "name".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortItem.createItem(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortItem.createItem(R.string.sort_track_number, "amount".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortItem.createUnchecked(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
