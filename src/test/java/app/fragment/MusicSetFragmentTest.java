/*
 * Tests for the song-list screen, covering the songs tab of the main screen, playlists and
 * folders. They are driven through LibraryKit helpers that open screens, find and click text and
 * read the next started activity. Against the scanned library of four songs they check playing,
 * highlighting, menus, shuffle, sorting, drag reordering and the empty states.
 */
package app.fragment;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import data.MusicDatabase;
import dialog.MusicMenuDialog;
import dialog.MusicSetSortDialog;
import drag.ItemMoveListener;
import player.MusicPlayer;
import skin.ThemeManager;

import static com.prisario.music.LibraryKit.clickText;
import static com.prisario.music.LibraryKit.dialog;
import static com.prisario.music.LibraryKit.findText;
import static com.prisario.music.LibraryKit.mainTab;
import static com.prisario.music.LibraryKit.nextActivity;
import static com.prisario.music.LibraryKit.open;
import static com.prisario.music.TestLibrary.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicSetFragmentTest {

    @Test
    public void rowsPlayHighlightOpenMenusAndTheHeaderShufflesAndSorts() {
        TestLibrary.scan();
        // mainTab picks tab 1 of the main screen and returns its MusicSetFragment.
        Fragment songs = mainTab(1, f -> f instanceof MusicSetFragment);
        FragmentActivity activity = songs.getActivity();
        RecyclerView list = songs.getView().findViewById(R.id.recyclerview);
        // There are five rows for four songs. The extra row carries the "(4)" count and the sort
        // button, and the first song sits at position 1.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(songs.getView().findViewById(R.id.recyclerview_index).isShown());
        assertNotNull(findText(list, "(4)"));
        clickText(list, "Song Three");
        assertEquals("Song Three", MusicPlayer.getInstance().getCurrentMusic().getTitle());
        // Clicking a row plays that song with the whole list of 4 as the queue.
        assertEquals(4, MusicPlayer.getInstance().getQueueSize());
        TextView title = (TextView) findText(list, "Song Three");
        // The playing song's title is drawn in the theme's secondary colour.
        assertEquals(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor(), title.getCurrentTextColor());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.music_item_menu).performClick();
        settle();
        assertNotNull(dialog(activity, MusicMenuDialog.class));
        // A long press opens the editor instead of the menu or playback.
        row.performLongClick();
        assertEquals(ActivityEdit.class.getName(), nextActivity(activity));
        // Clicking the count in the header starts shuffled play.
        clickText(list, "(4)");
        assertTrue(MusicPlayer.getInstance().getPlayMode().isShuffle());
        list.findViewById(R.id.music_item_sort_by).performClick();
        settle();
        clickText(dialog(activity, MusicSetSortDialog.class).getView(), "Title Z to A");
        // Title Z to A puts "Song Two" before "Song Three" and "Song One", since 'w' comes after
        // 'h' and 'O', so it lands in the first song row.
        assertNotNull(findText(list.findViewHolderForAdapterPosition(1).itemView, "Song Two"));
    }

    @Test
    public void emptyLibraryOffersAScanAndRandomOrderOnlyWarns() {
        TestLibrary.reset();
        ActivityAlbumMusic activity = open(new MusicSet(-1));
        TextView button = activity.findViewById(R.id.empty_button);
        assertTrue(button.isShown());
        // The empty-state button's text colour must differ from its background fill, or the label
        // would vanish into it.
        assertNotEquals(button.getCurrentTextColor(), ((GradientDrawable) button.getBackground()).getColor().getDefaultColor());
        button.performClick();
        assertEquals(ScanMusicActivity.class.getName(), nextActivity(activity));
        // A new playlist has no songs, so choosing Random in its sort dialog only shows a toast.
        MusicSet playlist = MusicDatabase.getInstance().createPlaylist("Empty");
        MusicSetSortDialog.newInstance(playlist).show(activity.getSupportFragmentManager(), null);
        settle();
        clickText(dialog(activity, MusicSetSortDialog.class).getView(), "Random");
        assertEquals("The list is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPlaylistOffersToAddSongs() {
        TestLibrary.reset();
        ActivityAlbumMusic activity = open(MusicDatabase.getInstance().createPlaylist("Empty"));
        clickText(activity.findViewById(R.id.empty_linear_layout), "Add songs");
        assertEquals(ActivityMusicSelect.class.getName(), nextActivity(activity));
    }

    @Test
    public void dragInPlaylistSavesTheOrder() {
        TestLibrary.scan();
        MusicSet playlist = MusicDatabase.getInstance().createPlaylist("Road");
        MusicDatabase.getInstance().addMusicsToPlaylist(MusicDatabase.getInstance().getMusicList(-1), playlist);
        List<Music> before = MusicDatabase.getInstance().getMusicList(playlist);
        ActivityAlbumMusic activity = open(playlist);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ((ItemMoveListener) list.getAdapter()).onItemMove(1, 2);
        // Settling lets the posted save reach the database before it is read back.
        settle();
        assertEquals(before.get(1), MusicDatabase.getInstance().getMusicList(playlist).get(0));
    }

    @Test
    public void folderShowsItsSubfoldersAndOpensOne() {
        TestLibrary.scan();
        String path = new File("src/test/resources/sample").getAbsolutePath();
        // The set for the sample folder lists its songs plus a "more" row, which opens another
        // song-list screen for the subfolder.
        ActivityAlbumMusic activity = open(MusicDatabase.getInstance().getMusicSet(-6, path));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertNotNull(findText(list, "Song One"));
        clickText(list, "more");
        assertEquals(ActivityAlbumMusic.class.getName(), nextActivity(activity));
    }
}
