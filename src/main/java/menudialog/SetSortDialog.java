/*
 * Subclasses only supply a set id. This class reads that id's sort key and reverse flag from
 * AppSettings to decide which rows show as checked. On a tap it writes new values back under the
 * same id, then asks MusicPlayer to tell its listeners that the lists changed. The stored keys are
 * "name", "music_count" and "max_date".
 */
package menudialog;

import audio.mp3player.music.player.R;

import base.BaseMenuDialog;
import dialog.SortDialog;
import helper.AppSettings;
import player.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort menu of the artist, genre or folder list (the set id getSetId gives): by name either way,
 * by number of songs or by date added, or the current order reversed. The choice is stored with
 * AppSettings.setSetSort and the lists reload.
 */
abstract class SetSortDialog extends SortDialog {

    protected abstract int getSetId();

    @Override
    protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
        String sort = AppSettings.getInstance().getSetSort(getSetId());
        boolean reverse = AppSettings.getInstance().isSetSortReverse(getSetId());
        List<BaseMenuDialog.MenuItem2> items = new ArrayList<>();
        // A–Z and Z–A share the "name" key and differ only by the reverse flag, so exactly one of
        // these two rows is checked when sorting by name.
        items.add(SortItem.createItem(R.string.sort_title, "name".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortItem.createItem(R.string.sort_title_reverse, "name".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        // The count and date rows ignore the reverse flag, so they stay checked after "reverse
        // all" flips it.
        items.add(SortItem.createItem(R.string.sort_track_number, "music_count".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        items.add(SortItem.createItem(R.string.sort_add_time, "max_date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        // The reverse row is never shown checked; it works as a toggle, not a state.
        items.add(SortItem.createUnchecked(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }

    @Override
    protected void onMenuItemClick(BaseMenuDialog.MenuItem2 item) {
        // The menu closes before any setting changes.
        dismissAllowingStateLoss();
        int id = getSetId();
        int title = item.getTitleId();
        if (title == R.string.sort_title || title == R.string.sort_title_reverse) {
            AppSettings.getInstance().setSetSort(id, "name");
            // For example, the Z–A row stores "name" with reverse true, and the A–Z row stores
            // "name" with reverse false.
            AppSettings.getInstance().setSetSortReverse(id, title == R.string.sort_title_reverse);
        } else if (title == R.string.sort_track_number || title == R.string.sort_add_time) {
            AppSettings.getInstance().setSetSort(id, title == R.string.sort_track_number ? "music_count" : "max_date");
            // Choosing count or date always clears the reverse flag, so the list starts in that
            // key's plain order.
            AppSettings.getInstance().setSetSortReverse(id, false);
        } else {
            // Only the "reverse all" row reaches here. It flips the flag and keeps the key, so
            // "max_date" with false becomes "max_date" with true.
            AppSettings.getInstance().setSetSortReverse(id, !AppSettings.getInstance().isSetSortReverse(id));
        }
        // Listeners get onDataChanged on the main thread, which is what reloads the lists under
        // the new settings.
        MusicPlayer.getInstance().notifyMusicListChanged();
    }
}
