/*
 * Builds the album sort menu from the sort field and direction stored in AppSettings, and checks
 * the entry that matches them. A click stores the chosen field and direction, then asks
 * MusicPlayer to notify that the music list changed. The title field has separate ascending and
 * reverse entries. The other fields set the direction to false when chosen, and the last entry
 * flips only the direction.
 */
package dialog;

import audio.mp3player.music.player.R;

import base.BaseMenuDialog;

import helper.AppSettings;
import player.MusicPlayer;

import java.util.ArrayList;
import java.util.List;

public class SortMenuDialog extends SortDialog {
	public static SortMenuDialog newInstance() {
		return new SortMenuDialog();
	}

	@Override
	protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
		String currentSort = AppSettings.getInstance().getAlbumSort();
		boolean reverse = AppSettings.getInstance().isAlbumSortReverse();
		List<BaseMenuDialog.MenuItem2> menuItems = new ArrayList<>();
		// The title field is split by direction: with field "album" and reverse true, only the
		// reverse title entry is checked.
		menuItems.add(SortItem.createItem(R.string.sort_title, "album".equals(currentSort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
		menuItems.add(SortItem.createItem(R.string.sort_title_reverse, "album".equals(currentSort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
		// These entries ignore the reverse flag, so "year" is checked whether it is ascending or
		// reversed.
		menuItems.add(SortItem.createItem(R.string.sort_year, "year".equals(currentSort)).setIcon(R.drawable.vector_menu_sort_year));
		menuItems.add(SortItem.createItem(R.string.sort_artist, "artist".equals(currentSort)).setIcon(R.drawable.vector_menu_sort_artist));
		menuItems.add(SortItem.createItem(R.string.sort_track_number, "music_count".equals(currentSort)).setIcon(R.drawable.vector_menu_sort_track_number));
		menuItems.add(SortItem.createItem(R.string.sort_add_time, "max(date)".equals(currentSort)).setIcon(R.drawable.vector_menu_sort_date));
		// The reverse-all entry is never shown as checked; its action is a toggle.
		menuItems.add(SortItem.createUnchecked(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
		return menuItems;
	}

	// A null sort field keeps the current field and only changes the direction
	private void applySort(String sortField, boolean reverse) {
		if (sortField != null) {
			AppSettings.getInstance().setAlbumSort(sortField);
		}
		AppSettings.getInstance().setAlbumSortReverse(reverse);
		// The notification is sent after both settings are written, so listeners read the new
		// field and direction.
		MusicPlayer.getInstance().notifyMusicListChanged();
	}

	@Override
	protected void onMenuItemClick(BaseMenuDialog.MenuItem2 item) {
		// The dialog is dismissed first, allowing state loss, before the settings change.
		dismissAllowingStateLoss();
		int resId = item.getTitleId();
		if (resId == R.string.sort_title) {
			applySort("album", false);
		} else if (resId == R.string.sort_title_reverse) {
			applySort("album", true);
		} else if (resId == R.string.sort_year) {
			applySort("year", false);
		} else if (resId == R.string.sort_artist) {
			applySort("artist", false);
		} else if (resId == R.string.sort_track_number) {
			applySort("music_count", false);
		} else if (resId == R.string.sort_add_time) {
			applySort("max(date)", false);
		} else if (resId == R.string.sort_reverse_all) {
			// Passing null keeps the field and flips the direction: field "year" with reverse
			// false becomes "year" with reverse true.
			applySort(null, !AppSettings.getInstance().isAlbumSortReverse());
		}
	}
}
