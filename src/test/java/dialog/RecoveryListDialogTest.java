/*
 * Round-trips a playlist through the settings backup and restore rows and checks that a broken
 * backup file fails cleanly. Backup and restore both finish off the main thread, so each step
 * polls with SettingRows.waitFor until a toast shows. restoreFirst clears the toast record first,
 * so the toast it waits for is the restore's own.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import data.MusicDatabase;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class RecoveryListDialogTest {

    /** Opens the restore dialog, waits for its list and picks the first backup. */
    private void restoreFirst(SettingActivity activity) throws InterruptedException {
        View dialog = SettingRows.open(activity, R.id.settings_restore);
        ListView list = dialog.findViewById(R.id.music_add_listview);
        // The list is filled in the background, so the test waits until it has at least one entry.
        SettingRows.waitFor(() -> list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Backup - "));
        // Without the reset, the backup's earlier toast would end the wait at once.
        ShadowToast.reset();
        // Clicking position 0 with a null view is enough to trigger the item listener.
        list.performItemClick(null, 0, 0);
        SettingRows.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void backedUpPlaylistIsRestored() throws InterruptedException {
        TestLibrary.scan();
        MusicDatabase database = MusicDatabase.getInstance();
        MusicSet road = database.createPlaylist("Road");
        database.addMusicsToPlaylist(database.getMusicList(-1).subList(0, 2), road);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.settings_backup).performClick();
        SettingRows.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.settings_backup_done), ShadowToast.getTextOfLatestToast());
        // The original is renamed, so a list named "Road" can only exist afterwards if the restore
        // created it.
        database.renamePlaylist(road, "Old");

        restoreFirst(activity);
        assertEquals(activity.getString(R.string.list_recovery_succeed), ShadowToast.getTextOfLatestToast());
        List<MusicSet> playlists = database.getPlaylists(false);
        // The restore appends, so the newest playlist is the last one in the list.
        MusicSet restored = playlists.get(playlists.size() - 1);
        assertEquals("Road", restored.getName());
        // The restored list must hold the same songs in the same order as the original.
        assertEquals(database.getMusicList(road), database.getMusicList(restored));
        assertEquals(4, MusicPlayer.getInstance().getQueueSize());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreadableBackupFails() throws Exception {
        TestLibrary.scan();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup");
        folder.mkdirs();
        // Writing truncated JSON into the backup folder gives restoreFirst an entry whose label
        // still starts with "Backup - ", but whose content cannot be parsed.
        try (FileWriter out = new FileWriter(new File(folder, "broken.json"))) {
            out.write("{\"playlists\": ");
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        restoreFirst(activity);
        assertEquals(activity.getString(R.string.list_recovery_failed), ShadowToast.getTextOfLatestToast());
        // After the failed restore, the queue is still empty.
        assertEquals(0, MusicPlayer.getInstance().getQueueSize());
    }
}
