/*
 * Checks DirectoryRestoreDialog as reached from the hidden-folders screen. A hidden song, or a
 * song inside a hidden folder, is tapped or passed in; then restore or delete is pressed, and the
 * library, the list and the fragments are inspected. Each test scans the library itself and hides
 * what it needs through MusicDatabase. Only then does it build the activity, so the list starts
 * from that state.
 */
package dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import data.MusicDatabase;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.folder;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.row;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.song;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.titles;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectoryRestoreDialogTest {

    /**
     * Returns the first fragment of the given type held by the activity's manager, or null, which
     * lets a test assert that a dialog has been dismissed.
     */
    private static <T extends Fragment> T find(ActivityHiddenFolders activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static ActivityHiddenFolders tapHiddenSong(String title) throws Exception {
        // The song is hidden before the activity is built so it appears in the hidden list, and
        // the row is waited for because the list fills asynchronously.
        MusicDatabase.getInstance().updateHidden(song(title), true);
        ActivityHiddenFolders activity = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> titles(list).contains(title));
        row(list, title).performClick();
        waitFor(() -> find(activity, DirectoryRestoreDialog.class) != null);
        return activity;
    }

    @Test
    public void tappingAHiddenSongOffersRestoreWhichReturnsItToTheLibrary() throws Exception {
        TestLibrary.scan();
        ActivityHiddenFolders activity = tapHiddenSong("Song Two");
        View dialog = find(activity, DirectoryRestoreDialog.class).getView();
        // The dialog title is the song's file name, not its title.
        assertEquals("Artist A - Song Two.wav", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Delete is offered for a song that is hidden on its own.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_directory_delete).getVisibility());
        dialog.findViewById(R.id.dialog_directory_restore).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Restore brings the library back to four songs and removes the row from the hidden list,
        // and both are polled because the update is not immediate.
        waitFor(() -> MusicDatabase.getInstance().getMusicList(-1).size() == 4 && !titles(list).contains("Song Two"));
        assertEquals(4, MusicDatabase.getInstance().getMusicList(-1).size());
        assertTrue(MusicDatabase.getInstance().getMusicList(-18).isEmpty());
        assertTrue(!titles(list).contains("Song Two"));
    }

    @Test
    public void deleteHandsTheSongToTheDeleteConfirmation() throws Exception {
        TestLibrary.scan();
        ActivityHiddenFolders activity = tapHiddenSong("Song Two");
        find(activity, DirectoryRestoreDialog.class).getView().findViewById(R.id.dialog_directory_delete).performClick();
        waitFor(() -> find(activity, BaseDialog.class) != null);
        // Delete closes the restore dialog and opens a BaseDialog whose mode argument is 1.
        assertEquals(1, find(activity, BaseDialog.class).getArguments().getInt("mode"));
        assertEquals(null, find(activity, DirectoryRestoreDialog.class));
    }

    @Test
    public void aShownSongInAHiddenFolderRestoresItsFolder() throws Exception {
        TestLibrary.scan();
        MusicDatabase.getInstance().setFolderHidden(folder("more"), true);
        Music music = song("Song Four");
        ActivityHiddenFolders activity = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get();
        // The dialog is shown directly with newInstance for a song that is not hidden itself but
        // lies in the folder hidden above.
        DirectoryRestoreDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
        waitFor(() -> find(activity, DirectoryRestoreDialog.class) != null);
        View dialog = find(activity, DirectoryRestoreDialog.class).getView();
        // For a song hidden only through its folder, delete is not offered.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_directory_delete).getVisibility());
        dialog.findViewById(R.id.dialog_directory_restore).performClick();
        // Restoring unhides the whole folder, so the getMusicSets(-14) list empties and all four
        // songs are back.
        waitFor(() -> MusicDatabase.getInstance().getMusicSets(-14).isEmpty());
        assertTrue(MusicDatabase.getInstance().getMusicSets(-14).isEmpty());
        assertEquals(4, MusicDatabase.getInstance().getMusicList(-1).size());
    }
}
