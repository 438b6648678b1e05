/*
 * Robolectric tests for two screens: one that picks folders and songs to hide, and one that lists
 * the hidden items and shows them again. The static helpers do four jobs: pump the main looper
 * while background loads finish, read row titles from a RecyclerView, search a view tree for
 * visible text, and look up a folder or song in MusicDatabase by name. waitFor and titles are also
 * imported by other test classes. Each test starts with TestLibrary.scan(), then drives the
 * screens through clicks and toolbar menu actions and checks both the views and the database.
 */
package com.prisario.music.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.MusicDatabase;
import skin.ThemeManager;

import static com.prisario.music.LibraryKit.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityHiddenFoldersTest {

    /** Runs the main looper until done (background loads run on real threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds of idle plus a 20 ms sleep, about three seconds in all. waitFor never
        // fails by itself when the condition stays false; the caller's own assertions catch that.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the loop runs any main-thread work posted by the completion that
        // made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean showsText(View view, String text) {
        // Depth-first search over the tree. Only a TextView that is shown matches, so text inside
        // a GONE view or a hidden parent does not count.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads only the rows currently attached as children, not the adapter's whole item count.
        // Rows without a music_item_title view give "-", so each index still matches getChildAt.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    public static View row(RecyclerView list, String title) {
        // A title that is absent gives index -1, and getChildAt then returns null, so the caller's
        // click fails.
        return list.getChildAt(titles(list).indexOf(title));
    }

    private static void menu(ActivityHiddenFoldersAdd activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    public static MusicSet folder(String name) {
        // Returns the first set whose path ends in a slash plus the name. The slash stops "amore"
        // from matching "more". With no match, the AssertionError names the missing folder.
        for (MusicSet set : MusicDatabase.getInstance().getMusicSets(-6)) {
            if (set.getPath().endsWith("/" + name)) {
                return set;
            }
        }
        throw new AssertionError(name);
    }

    public static Music song(String title) {
        // The title must match exactly. The first match is returned; none throws AssertionError
        // with the title.
        for (Music music : MusicDatabase.getInstance().getMusicList(-16)) {
            if (music.getTitle().equals(title)) {
                return music;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void addScreenHidesAFolderAndAFilteredSongAndTheHiddenListShowsThem() throws Exception {
        TestLibrary.scan();
        ActivityHiddenFoldersAdd add = Robolectric.buildActivity(ActivityHiddenFoldersAdd.class).setup().get();
        RecyclerView list = add.findViewById(R.id.recyclerview);
        // The folder row appears only after the background load, so the test must wait before
        // clicking it.
        waitFor(() -> titles(list).contains("more"));
        // The search field's container starts GONE on the folder list.
        assertEquals(View.GONE, ((View) add.findViewById(R.id.search_edit_text).getParent()).getVisibility());
        row(list, "more").performClick();
        // After menu_switch the list settles at four rows.
        menu(add, R.id.menu_switch);
        waitFor(() -> titles(list).size() == 4);
        ((TextView) add.findViewById(R.id.search_edit_text)).setText("THREE");
        // The query "THREE" keeps "Song Three", so the filter ignores case.
        waitFor(() -> titles(list).size() == 1);
        assertEquals(Collections.singletonList("Song Three"), titles(list));
        row(list, "Song Three").performClick();
        // Saving with a selection finishes the screen.
        menu(add, R.id.menu_save);
        waitFor(add::isFinishing);
        assertTrue(add.isFinishing());
        // The same query returns 4 songs once nothing is hidden, so the save took two songs out of
        // it.
        assertEquals(2, MusicDatabase.getInstance().getMusicList(-1).size());

        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        RecyclerView hiddenList = hidden.findViewById(R.id.recyclerview);
        // Four rows here: the "Folders" text plus the folder and song that were hidden.
        waitFor(() -> hiddenList.getChildCount() == 4);
        assertEquals(4, hiddenList.getAdapter().getItemCount());
        assertTrue(showsText(hiddenList, "Folders"));
        assertTrue(titles(hiddenList).contains("more"));
        assertTrue(titles(hiddenList).contains("Song Three"));
    }

    @Test
    public void savingWithNothingSelectedOnlyToasts() throws Exception {
        TestLibrary.scan();
        ActivityHiddenFoldersAdd add = Robolectric.buildActivity(ActivityHiddenFoldersAdd.class).setup().get();
        waitFor(() -> ((RecyclerView) add.findViewById(R.id.recyclerview)).getChildCount() > 0);
        menu(add, R.id.menu_save);
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void emptyHiddenListShowsItsEmptyState() throws Exception {
        TestLibrary.scan();
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        waitFor(() -> showsText(hidden.getWindow().getDecorView(), "No hidden folders or songs"));
        assertTrue(showsText(hidden.getWindow().getDecorView(), "No hidden folders or songs"));
    }

    @Test
    public void rowButtonsShowTheFolderAndTheSongAgain() throws Exception {
        TestLibrary.scan();
        // Hides through the database directly, so this test does not depend on the add screen.
        MusicDatabase.getInstance().setFolderHidden(folder("more"), true);
        MusicDatabase.getInstance().updateHidden(song("Song One"), true);
        ActivityHiddenFolders hidden = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        RecyclerView list = hidden.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 4);
        // The row's music_item_menu button shows the song again. Its row and any rows that
        // belonged only to it go away, leaving the one folder row.
        row(list, "Song One").findViewById(R.id.music_item_menu).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("more"), titles(list));
        row(list, "more").findViewById(R.id.music_item_menu).performClick();
        // Showing the last item makes the empty-state text appear.
        waitFor(() -> showsText(hidden.getWindow().getDecorView(), "No hidden folders or songs"));
        assertEquals(4, MusicDatabase.getInstance().getMusicList(-1).size());
        assertTrue(MusicDatabase.getInstance().getMusicSets(-14).isEmpty());
    }

    @Test
    public void toolbarTitlesTakeTheSkinsTextColour() {
        TestLibrary.scan();
        int color = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        for (Class<? extends FragmentActivity> screen : Arrays.asList(ActivityHiddenFolders.class, ActivityHiddenFoldersAdd.class)) {
            Toolbar toolbar = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.toolbar);
            // Both screens are checked in one loop. findText locates the view drawing the toolbar
            // title, and its colour must equal the current theme's text colour.
            assertEquals(color, ((TextView) findText(toolbar, toolbar.getTitle().toString())).getCurrentTextColor());
        }
    }
}
