/*
 * Builds a popup menu for one MusicSet when show() is called and handles the tapped item. The sort
 * entry opens MusicSetSortDialog, and any other entry opens ActivityMusicSelect for the set. Which
 * entries appear depends only on the set's id.
 */
package popup;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import dialog.MusicSetSortDialog;

/**
 * The menu of a song list: its sort menu (not for recently played and top tracks, which keep
 * their own order) and, for a playlist, the screen that adds songs to it.
 */
public class MusicSetPopup implements PopupMenu.OnMenuItemClickListener {

    private final BaseActivity activity;
    private final MusicSet musicSet;

    public MusicSetPopup(BaseActivity activity, MusicSet musicSet) {
        this.activity = activity;
        this.musicSet = musicSet;
    }

    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        // Ids -2 and -11 get no sort entry. Each entry's item id is its string resource itself,
        // which is what onMenuItemClick compares against.
        if (musicSet.getId() != -2 && musicSet.getId() != -11) {
            popupMenu.getMenu().add(0, R.string.library_sort_by, 0, R.string.library_sort_by);
        }
        // Only positive ids get the add-songs entry, so a set with id -2 or -11 shows an empty
        // menu.
        if (musicSet.getId() > 0) {
            popupMenu.getMenu().add(0, R.string.library_add_songs, 1, R.string.library_add_songs);
        }
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.string.library_sort_by) {
            MusicSetSortDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
        } else {
            ActivityMusicSelect.open(activity, musicSet);
        }
        return true;
    }
}
