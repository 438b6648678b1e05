/*
 * A sort menu for one music set, which arrives as the parcelable "set" argument and is restored
 * through restoreArguments. buildMenuItems checks the entry matching the column and reverse flag
 * that AppSettings holds for the set's id. onMenuItemClick maps the tapped title to a column and a
 * reverse flag. saveSort stores them per set id, then either randomises the order, only notifies
 * the player, or rewrites the saved order on a background thread. The "track" default entry exists
 * only for set id -5, and both methods enforce that.
 */
package dialog;

import android.os.Bundle;

import audio.mp3player.music.player.R;

import base.BaseMenuDialog;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import helper.AppSettings;

import data.BackgroundExecutor;
import data.MusicDatabase;

import player.MusicPlayer;

import util.AppContext;
import util.TaskRunner;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSetSortDialog extends SortDialog {
    /**
     * Set by restoreArguments; every other method keys its settings by this set's id.
     */
    private MusicSet musicSet;

    public static MusicSetSortDialog newInstance(MusicSet musicSet) {
        MusicSetSortDialog dialog = new MusicSetSortDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void onMenuItemClick(BaseMenuDialog.MenuItem2 item) {
        String column = null;
        boolean reverse = false;
        // Closes the menu first for every tap, even ones that end up returning without saving.
        dismissAllowingStateLoss();
        if (item.getTitleId() == R.string.sort_default) {
            // Default order is only offered for set id -5; for other sets the tap is dropped.
            if (musicSet.getId() != -5) {
                return;
            }
            column = "track";
        } else if (item.getTitleId() == R.string.sort_title) {
            column = "title";
        } else if (item.getTitleId() == R.string.sort_title_reverse) {
            column = "title";
            reverse = true;
        } else if (item.getTitleId() == R.string.sort_year) {
            column = "year";
        } else if (item.getTitleId() == R.string.sort_artist) {
            column = "artist";
        } else if (item.getTitleId() == R.string.sort_album) {
            column = "album";
        } else if (item.getTitleId() == R.string.sort_folder) {
            column = "folder_path";
        } else if (item.getTitleId() == R.string.sort_add_time) {
            column = "date";
        } else if (item.getTitleId() == R.string.sort_size) {
            column = "size";
        } else if (item.getTitleId() == R.string.sort_random) {
            // Random order is stored as the column "sort", which saveSort treats as a request to
            // shuffle.
            column = "sort";
        } else if (item.getTitleId() == R.string.sort_reverse) {
            // Null keeps the stored column, and the stored reverse flag is flipped; for example,
            // false becomes true. Every other entry passes reverse false, so picking one clears a
            // previous reversal.
            column = null;
            reverse = !AppSettings.getInstance().isMusicSetSortReverse(musicSet.getId());
        } else {
            return;
        }
        saveSort(column, reverse, musicSet);
    }

    private static void saveSort(String column, boolean reverse, final MusicSet musicSet) {
        // Null means the reverse toggle, which leaves the saved column as it was.
        if (column != null) {
            AppSettings.getInstance().setMusicSetSort(musicSet.getId(), column);
        }
        AppSettings.getInstance().setMusicSetSortReverse(musicSet.getId(), reverse);
        // A shuffle runs off the main thread through playSetOrWarn.
        if ("sort".equals(column)) {
            BackgroundExecutor.execute(() -> playSetOrWarn(musicSet));
        } else if (musicSet.getId() <= 0) {
            MusicPlayer.getInstance().notifyMusicListChanged();
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Reads the set's list and saves it as this set's order on the background
                    // executor, then notifies the player.
                    ArrayList<Music> musicList = MusicDatabase.getInstance().getMusicList(musicSet);
                    MusicDatabase.getInstance().saveSortOrder(musicList, musicSet.getId());
                    MusicPlayer.getInstance().notifyMusicListChanged();
                }
            });
        }
    }

    private static void playSetOrWarn(MusicSet musicSet) {
        // A false result leads to an empty-list toast posted through TaskRunner, because this runs
        // on the background executor. Otherwise listeners are told the list changed.
        if (!MusicDatabase.getInstance().randomizeSortOrder(musicSet.getId())) {
            TaskRunner.getInstance().post(() -> ToastUtils.show(AppContext.getInstance().getContext(), R.string.list_is_empty));
        } else {
            MusicPlayer.getInstance().notifyMusicListChanged();
        }
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        // Reads from the bundle it is handed, under the same "set" key newInstance used.
        this.musicSet = savedInstanceState.getParcelable("set");
    }

    @Override
    protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
        String sort = AppSettings.getInstance().getMusicSetSort(musicSet.getId());
        boolean reverse = AppSettings.getInstance().isMusicSetSortReverse(musicSet.getId());
        List<BaseMenuDialog.MenuItem2> items = new ArrayList<>();
        // Must stay in step with the id check in onMenuItemClick, or the item would show but do
        // nothing.
        if (musicSet.getId() == -5) {
            items.add(SortItem.createItem(R.string.sort_default, "track".equals(sort)).setIcon(R.drawable.vector_menu_sort_album));
        }
        // Title A–Z and Z–A share the column "title", so the reverse flag decides which of the two
        // is checked.
        items.add(SortItem.createItem(R.string.sort_title, "title".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        items.add(SortItem.createItem(R.string.sort_title_reverse, "title".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        items.add(SortItem.createItem(R.string.sort_year, "year".equals(sort)).setIcon(R.drawable.vector_menu_sort_year));
        items.add(SortItem.createItem(R.string.sort_artist, "artist".equals(sort)).setIcon(R.drawable.vector_menu_sort_artist));
        items.add(SortItem.createItem(R.string.sort_album, "album".equals(sort)).setIcon(R.drawable.vector_menu_sort_album));
        items.add(SortItem.createItem(R.string.sort_folder, "folder_path".equals(sort)).setIcon(R.drawable.vector_menu_sort_folder));
        items.add(SortItem.createItem(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        items.add(SortItem.createItem(R.string.sort_size, "size".equals(sort)).setIcon(R.drawable.vector_menu_sort_size));
        items.add(SortItem.createItem(R.string.sort_random, "sort".equals(sort)).setIcon(R.drawable.vector_menu_sort_radom));
        // Reverse is a toggle rather than a choice, so it is never shown checked.
        items.add(SortItem.createUnchecked(R.string.sort_reverse).setIcon(R.drawable.vector_menu_sort_reverse));
        return items;
    }
}
