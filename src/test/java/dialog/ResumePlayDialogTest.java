/*
 * Checks when MainActivity offers to resume a saved queue on start. startWithSavedQueue stores the
 * whole library as a queue with the second song current, then starts the activity and waits until
 * both the restored song and the dialog are present. Two tests use it and then press OK, or tick
 * the extra box and cancel. Two others check that no dialog appears after a pause mid-session, and
 * that a reset while playing keeps the position. TestLibrary.reset() stands in for a process
 * restart.
 */
package dialog;

import android.view.View;

import androidx.fragment.app.Fragment;

import audio.mp3player.music.player.R;

import com.prisario.music.LibraryKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.fragment.MainFragmentTest;
import preference.Preferences;
import data.MusicDatabase;
import helper.AppSettings;
import player.MusicPlayer;

import static android.os.Looper.getMainLooper;
import static app.fragment.MainFragmentTest.grantStorage;
import static app.fragment.MainFragmentTest.settle;
import static app.fragment.MainFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResumePlayDialogTest {

    /**
     * The saved order is kept so that the tests can compare the resumed song against its second
     * entry.
     */
    private List<Music> savedQueue;

    private MainActivity startWithSavedQueue() throws Exception {
        // The flag is static, so it is cleared here to let the dialog show for this activity.
        ResumePlayDialog.resumeDialogShown = false;
        savedQueue = MusicDatabase.getInstance().getMusicList(-1);
        // The whole library's order is stored under -9, and the preference below marks its second
        // song as current.
        MusicDatabase.getInstance().saveSortOrder(new ArrayList<>(savedQueue), -9);
        new Preferences("music_player").putInt("current_id", savedQueue.get(1).getId());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the restored current song and the dialog arrive asynchronously after setup.
        waitFor(() -> MusicPlayer.getInstance().getCurrentMusic().isValid() && dialog(activity) != null);
        return activity;
    }

    /**
     * This returns null when no ResumePlayDialog is attached, which the tests use to check that it
     * closed or never opened.
     */
    private static ResumePlayDialog dialog(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResumePlayDialog) {
                return (ResumePlayDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void savedQueueIsOfferedAndResumes() throws Exception {
        TestLibrary.scan();
        MainActivity activity = startWithSavedQueue();
        dialog(activity).getView().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(savedQueue.get(1), MusicPlayer.getInstance().getCurrentMusic());
        // The dialog is gone once OK has started playback.
        assertNull(dialog(activity));
    }

    @Test
    public void notOfferedAfterAPauseMidSession() throws Exception {
        TestLibrary.scan();
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> MainFragmentTest.showsText(decor, "Song One"));
        LibraryKit.clickText(decor, "Song One");
        // Play and then pause, then switch tabs away and back. Coming back to the music tab must
        // not offer a resume.
        activity.findViewById(R.id.main_play_pause).performClick();
        activity.findViewById(R.id.main_tab_me).performClick();
        activity.findViewById(R.id.main_tab_music).performClick();
        settle();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertNull(dialog(activity));
    }

    @Test
    public void killedWhilePlayingResumesNearWhereItStopped() throws Exception {
        TestLibrary.scan();
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        // Advancing the main looper by three seconds lets playback position and its saving move
        // forward.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestLibrary.reset();
        waitFor(() -> MusicPlayer.getInstance().getCurrentMusic().isValid());
        // At least 2500 of the roughly 3000 ms played must survive the reset.
        assertTrue(MusicPlayer.getInstance().getCurrentPosition() >= 2500);
    }

    @Test
    public void dontAskAgainIsKept() throws Exception {
        TestLibrary.scan();
        MainActivity activity = startWithSavedQueue();
        // The extra row toggles the "don't ask again" choice before the dialog is cancelled.
        dialog(activity).getView().findViewById(R.id.dialog_extra_layout).performClick();
        dialog(activity).getView().findViewById(R.id.dialog_button_cancel).performClick();
        settle();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertFalse(AppSettings.getInstance().getBoolean("resume_play_dialog", true));
        // After a reset with the setting stored as false, a fresh MainActivity restores the song
        // but shows no dialog.
        TestLibrary.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> MusicPlayer.getInstance().getCurrentMusic().isValid());
        settle();
        assertNull(dialog(again));
    }
}
