/*
 * Robolectric tests for the album, artist and folder tabs of the main screen, run against the
 * library built by TestLibrary.scan. show opens the tab for a set id and returns its list. Each
 * test then taps rows and checks what opens, what AppSettings stores and what the list shows
 * afterwards. settle lets the main looper run so that loads finish before the asserts.
 */
package app.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.select.SingleSelectGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import dialog.ArtworkDialog;
import dialog.NewPlaylistDialog;
import dialog.SortMenuDialog;
import helper.AppSettings;

import static com.prisario.music.LibraryKit.clickText;
import static com.prisario.music.LibraryKit.dialog;
import static com.prisario.music.LibraryKit.findText;
import static com.prisario.music.LibraryKit.mainTab;
import static com.prisario.music.LibraryKit.open;
import static com.prisario.music.LibraryKit.openedSet;
import static com.prisario.music.LibraryKit.startNext;
import static com.prisario.music.TestLibrary.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumListFragmentTest {

    private BaseActivity activity;
    private AlbumListFragment fragment;

    /** Albums, artists or folders as tabs of the main screen. */
    private RecyclerView show(int setId) {
        TestLibrary.scan();
        // The set id picks the tab index: -5 goes to tab 2, -4 to tab 3 and anything else to tab
        // 5. The predicate then takes the AlbumListFragment with that setId.
        fragment = (AlbumListFragment) mainTab(setId == -5 ? 2 : (setId == -4 ? 3 : 5), f -> f instanceof AlbumListFragment && ((AlbumListFragment) f).setId == setId);
        activity = (BaseActivity) fragment.getActivity();
        settle();
        return fragment.getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void albumsShowAsGridOpenAndSort() {
        RecyclerView list = show(-5);
        // The album tab starts as a grid of two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertNotNull(findText(list, "Albums"));
        assertNotNull(findText(list, "(2)"));
        clickText(list, "Album Y");
        assertEquals("Album Y", openedSet(activity).getName());
        list.findViewById(R.id.music_item_sort_by).performClick();
        settle();
        clickText(dialog(activity, SortMenuDialog.class).getView(), "Title Z to A");
        // Choosing Title Z to A is stored as the album reverse flag and reorders the list, so
        // Album Y then sits at position 1.
        assertTrue(AppSettings.getInstance().isAlbumSortReverse());
        assertNotNull(findText(list.findViewHolderForAdapterPosition(1).itemView, "Album Y"));
    }

    @Test
    public void artistsShowTheirDetailAndMenuButton() {
        RecyclerView list = show(-4);
        assertNotNull(findText(list, "1 album · 2 songs"));
        // The row at position 1 must show its menu button.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_item_menu).isShown());
    }

    @Test
    public void foldersEndWithTheDirectoryEntry() {
        RecyclerView list = show(-6);
        assertNotNull(findText(list, "sample"));
        clickText(list, "more");
        assertNotNull(findText(open(openedSet(activity)).getWindow().getDecorView(), "Song Four"));
        // Scrolling to position 4 binds the rows at the end, where the Hidden folders and
        // Directory entries sit.
        list.scrollToPosition(4);
        settle();
        assertNotNull(findText(list, "Hidden folders"));
        clickText(list, "Directory");
        ActivityMusicDirectory directory = startNext(ActivityMusicDirectory.class, activity);
        String sample = new File("src/test/resources/sample").getAbsolutePath();
        RecyclerView folders = directory.findViewById(R.id.recyclerview);
        // The directory screen lists the sample folder's absolute path with its song count of 3.
        assertNotNull(findText(folders, sample + " · 3 songs"));
        clickText(folders, "more");
        // Tapping the subfolder opens a set whose path is sample/more.
        assertEquals(new File(sample, "more").getPath(), openedSet(directory).getPath());
    }

    @Test
    public void menuSwitchesToAListAndLongPressOpensTheEditor() {
        RecyclerView list = show(-5);
        // onViewVisible is called directly, and the view-mode popup it brings up is read back as
        // Robolectric's latest popup window.
        fragment.onViewVisible(list);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SingleSelectGroup) popup.findViewById(R.id.library_popup_view_mode)).getChildAt(0).performClick();
        settle();
        // The first view-mode choice turns off the grid and saves mode 0 for set -5.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(0, AppSettings.getInstance().getViewMode(-5));
        // A long press on row 1 opens the set editor, and its Rename dialog receives Album X in
        // its arguments.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ActivityMusicSetEdit edit = startNext(ActivityMusicSetEdit.class, activity);
        clickText(edit.findViewById(R.id.library_edit_buttons), "Rename");
        assertEquals("Album X", ((MusicSet) dialog(edit, NewPlaylistDialog.class).getArguments().getParcelable("set")).getName());
        edit.findViewById(R.id.library_edit_picture).performClick();
        settle();
        assertNotNull(dialog(edit, ArtworkDialog.class));
    }
}
