/*
 * Builds a two-item popup anchored to a view and opens one of two dialogs on the activity's
 * fragment manager when an item is tapped. Each call to show makes a fresh PopupMenu with this
 * helper as its click listener, so one helper can serve repeated taps.
 */
package menu;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import dialog.NewPlaylistDialog;
import dialog.PlaylistSortDialog;

/**
 * The menu of the playlist page: a new playlist, or the sort menu of the playlists.
 */
public class PopupMenuHelper implements PopupMenu.OnMenuItemClickListener {

    private final BaseActivity activity;

    public PopupMenuHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        // The string resource id doubles as the item id, which is how onMenuItemClick tells the
        // items apart. The order values 0 and 1 keep the new-playlist item first.
        popupMenu.getMenu().add(0, R.string.library_new_playlist, 0, R.string.library_new_playlist);
        popupMenu.getMenu().add(0, R.string.library_sort_by, 1, R.string.library_sort_by);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any other item can only be the sort entry, so it opens the sort dialog. Returning true
        // marks the click as handled.
        if (item.getItemId() == R.string.library_new_playlist) {
            NewPlaylistDialog.newInstance(0).show(activity.getSupportFragmentManager(), null);
        } else {
            PlaylistSortDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
        return true;
    }
}
