/*
 * Robolectric tests of the stand-alone queue screen, ActivityMusicQueue. open() scans the test
 * library, grants the audio permission and starts playback before the activity is built, so the
 * screen opens with a four-song queue. The row and drag helpers come from PlayQueueFragmentTest,
 * and the menu, dialog and wait helpers from MusicPlayFragmentTest. The queue title is read from
 * the toolbar here instead of a TextView.
 */
package app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import dialog.BaseDialog;
import player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueueFragmentTest {

    private static ActivityMusicQueue open() {
        TestLibrary.scan();
        // READ_MEDIA_AUDIO is granted before the activity starts, so the screen can read the
        // library when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // Playback of index 0 of MusicSet(-1) starts before the screen exists, so the title opens
        // at "(1/4)".
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        ActivityMusicQueue activity = Robolectric.buildActivity(ActivityMusicQueue.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void queueScreenPlaysATappedRowAndReordersByDrag() {
        ActivityMusicQueue activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals("Playing queue (1/4)", toolbar.getTitle().toString());
        PlayQueueFragmentTest.row(list, 3).performClick();
        shadowOf(getMainLooper()).idle();
        // Tapping the last of four rows makes it current, which gives "(4/4)".
        assertEquals("Playing queue (4/4)", toolbar.getTitle().toString());
        List<Music> before = MusicPlayer.getInstance().getQueue(false);
        // Rows 3 and 2 are adjacent, so the playing song lands at index 2 and the title drops to
        // "(3/4)".
        PlayQueueFragmentTest.drag(list, 3, 2);
        assertEquals(before.get(3), MusicPlayer.getInstance().getQueue(false).get(2));
        assertEquals(2, MusicPlayer.getInstance().getCurrentIndex());
        assertEquals("Playing queue (3/4)", toolbar.getTitle().toString());
    }

    @Test
    public void menuSavesTheQueueAndClearsItAfterConfirming() throws Exception {
        ActivityMusicQueue activity = open();
        // Save opens the playlist picker.
        MusicPlayFragmentTest.menu(activity, R.id.menu_save);
        assertEquals(ActivityPlaylistSelect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MusicPlayFragmentTest.menu(activity, R.id.menu_clear);
        // Clear only takes effect after OK is tapped in the confirm dialog. The queue empties
        // asynchronously, so the test waits for size 0, and the title then reads "(0/0)".
        MusicPlayFragmentTest.find(activity, BaseDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        MusicPlayFragmentTest.await(() -> MusicPlayer.getInstance().getQueueSize() == 0);
        assertEquals(0, MusicPlayer.getInstance().getQueueSize());
        assertEquals("Playing queue (0/0)", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
