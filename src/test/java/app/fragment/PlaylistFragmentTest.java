/*
 * Robolectric tests of the playlist tab on the main screen. show() scans the test library, adds
 * the playlists "Road" and "Gym", opens main tab 0 and keeps the PlaylistFragment and its activity
 * in fields for the assertions. The tests then tap rows, move rows and pick a sort order, and
 * check the opened set, the stored playlist order and the playlist_sort setting.
 */
package app.fragment;

import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import data.MusicDatabase;
import dialog.NewPlaylistDialog;
import dialog.PlaylistSortDialog;
import drag.ItemMoveListener;
import helper.AppSettings;

import static com.prisario.music.LibraryKit.clickText;
import static com.prisario.music.LibraryKit.dialog;
import static com.prisario.music.LibraryKit.findText;
import static com.prisario.music.LibraryKit.mainTab;
import static com.prisario.music.LibraryKit.openedSet;
import static com.prisario.music.LibraryKit.startNext;
import static com.prisario.music.TestLibrary.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    /**
     * Both fields are set by show(), so every test must call it first.
     */
    private FragmentActivity activity;
    private PlaylistFragment fragment;

    /** The "For you" tab of the main screen. */
    private RecyclerView show() {
        TestLibrary.scan();
        // The two playlists are created before the tab opens, in this order, so they become the
        // last two of the seven rows.
        MusicDatabase.getInstance().createPlaylist("Road");
        MusicDatabase.getInstance().createPlaylist("Gym");
        fragment = (PlaylistFragment) mainTab(0, f -> f instanceof PlaylistFragment);
        activity = fragment.getActivity();
        return fragment.getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void showsBuiltInListsThenPlaylistsAndOpensOne() {
        RecyclerView list = show();
        // Seven rows: the built-in lists and the two new playlists. Row 1 reads Favorites and row
        // 4 reads My top tracks.
        assertEquals(7, list.getAdapter().getItemCount());
        assertNotNull(findText(list, "(6)"));
        assertNotNull(findText(list.findViewHolderForAdapterPosition(1).itemView, "Favorites"));
        assertNotNull(findText(list.findViewHolderForAdapterPosition(4).itemView, "My top tracks"));
        // The test expects a tap on music_item_sort_by to show a NewPlaylistDialog.
        list.findViewById(R.id.music_item_sort_by).performClick();
        settle();
        assertNotNull(dialog(activity, NewPlaylistDialog.class));
        // The list is scrolled to its end so the "Road" row is bound and shown before it is looked
        // up by text.
        list.scrollToPosition(6);
        settle();
        clickText(list, "Road");
        assertEquals("Road", openedSet(activity).getName());
        ((ItemMoveListener) list.getAdapter()).onItemMove(5, 6);
        settle();
        assertEquals("Gym", MusicDatabase.getInstance().getPlaylists(false).get(0).getName());
    }

    @Test
    public void moreMenuSortsPlaylistsByName() {
        RecyclerView list = show();
        // Calling onViewVisible with the list is expected to raise the tab's popup menu, which is
        // read back as the latest PopupMenu. Item 1 of that menu opens the PlaylistSortDialog.
        fragment.onViewVisible(list);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        settle();
        clickText(dialog(activity, PlaylistSortDialog.class).getView(), "Title A to Z");
        // Picking "Title A to Z" stores "name" under playlist_sort. Gym sorts before Road, so Gym
        // takes the first playlist row, position 5.
        assertEquals("name", AppSettings.getInstance().getString("playlist_sort", "default"));
        list.scrollToPosition(6);
        settle();
        View fifth = list.findViewHolderForAdapterPosition(5).itemView;
        assertNotNull(findText(fifth, "Gym"));
    }
}
