/*
 * Builds a drop-down popup for a library list and wires its view-mode selector, sort entry and
 * edit entry back to this object. Each callback first dismisses the popup, so show must have run
 * before any choice arrives. A view-mode pick is saved per setId and the fragment re-lays out the
 * list. Sort opens a dialog chosen by setId, and edit opens the set editor with the whole list.
 */
package popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import audio.mp3player.music.player.R;

import app.fragment.AlbumListFragment;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.select.SingleSelectGroup;

import java.util.List;

import dialog.SortMenuDialog;
import helper.AppSettings;
import menudialog.SortArtistDialog;
import menudialog.SortFolderDialog;
import menudialog.SortGenreDialog;
import skin.ThemeManager;

/**
 * The menu of an album, artist, genre or folder list: how the list is shown (a list or a grid of
 * 2 to 4 columns; folders are always a list), its sort menu, and the edit screen of its sets.
 */
public class AlbumPopupMenu implements SingleSelectGroup.OnSingleSelectListener, View.OnClickListener {

    private final BaseActivity activity;
    private final AlbumListFragment fragment;
    /**
     * Picks the behaviour: -4, -6 and -8 get their own sort dialogs, and -6 also hides the
     * view-mode selector.
     */
    private final int setId;
    private final List<MusicSet> albums;
    private PopupWindow popupWindow;

    public AlbumPopupMenu(BaseActivity activity, AlbumListFragment fragment, int setId, List<MusicSet> albums) {
        this.activity = activity;
        this.fragment = fragment;
        this.setId = setId;
        this.albums = albums;
    }

    public void show(View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.library_popup_album, null);
        SingleSelectGroup group = content.findViewById(R.id.library_popup_view_mode);
        // The selector's index is the stored view mode, so the order of its choices must match the
        // stored values.
        group.setSelectIndex(AppSettings.getInstance().getViewMode(setId));
        group.setOnSingleSelectListener(this);
        if (setId == -6) {
            group.setVisibility(View.GONE);
            content.findViewById(R.id.library_popup_view_title).setVisibility(View.GONE);
        }
        content.findViewById(R.id.library_popup_sort).setOnClickListener(this);
        View edit = content.findViewById(R.id.library_popup_edit);
        edit.setOnClickListener(this);
        // Hidden when there are no sets, which also keeps albums.get(0) in onClick from failing.
        edit.setVisibility(albums == null || albums.isEmpty() ? View.GONE : View.VISIBLE);
        ThemeManager.getInstance().applySkin(content);
        // Focusable, so the popup takes key events such as back.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(ThemeManager.getInstance().getCurrentTheme().getPopupBackground());
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public boolean onInterceptSelect(ViewGroup group, View view, int index) {
        // Returning false lets every selection through to onItemSelected.
        return false;
    }

    @Override
    public void onItemSelected(ViewGroup group, View view, int index) {
        popupWindow.dismiss();
        AppSettings.getInstance().setViewMode(setId, index);
        // The mode is saved before the fragment is asked to update its layout.
        fragment.updateLayoutManager();
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (v.getId() == R.id.library_popup_edit) {
            // Passes the whole list together with its first set.
            ActivityMusicSetEdit.start(activity, setId, albums, albums.get(0));
            return;
        }
        DialogFragment dialog;
        if (setId == -4) {
            dialog = SortArtistDialog.newInstance();
        } else if (setId == -8) {
            dialog = SortGenreDialog.newInstance();
        } else if (setId == -6) {
            dialog = SortFolderDialog.newInstance();
        } else {
            // Any other setId uses the general sort menu.
            dialog = SortMenuDialog.newInstance();
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }
}
