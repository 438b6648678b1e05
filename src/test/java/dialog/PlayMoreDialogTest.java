/*
 * Opens the more-options menu from the now-playing toolbar and drives it. One test taps a menu row
 * by its index, and another calls the volume seek listener and clicks the mute icon. open() stores
 * the activity in a field, so later checks of toasts and started activities read it. Row positions
 * are fixed, with 0 for viewing the album and 4 for hiding the song.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import app.fragment.MusicPlayFragmentTest;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import data.MusicDatabase;
import player.MusicPlayer;
import player.VolumeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayMoreDialogTest {

    /**
     * This is set by open() and read later to get strings and the next started activity.
     */
    private MusicPlayActivity activity;

    /** Opens the menu from the now-playing toolbar. */
    private PlayMoreDialog open() {
        activity = MusicPlayFragmentTest.open(true);
        MusicPlayFragmentTest.menu(activity, R.id.menu_more);
        return MusicPlayFragmentTest.find(activity, PlayMoreDialog.class);
    }

    /**
     * Rows are direct children of the menu list, so the index is the visual position from the top.
     */
    private static void tap(PlayMoreDialog dialog, int row) {
        ((ViewGroup) dialog.getView().findViewById(R.id.dialog_base_menu_list)).getChildAt(row).performClick();
    }

    @Test
    public void hideSongTakesItOutOfTheLibraryAndTheQueue() throws Exception {
        PlayMoreDialog dialog = open();
        Music song = MusicPlayer.getInstance().getCurrentMusic();
        tap(dialog, 4);
        // Hiding finishes off the main thread, so the wait lasts until some toast appears.
        MusicPlayFragmentTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(MusicPlayer.getInstance().getQueue(false).contains(song));
        // MusicPlayFragmentTest.open(true) starts a queue of four, as the queue dialog test shows,
        // so 3 means exactly one entry left.
        assertEquals(3, MusicPlayer.getInstance().getQueueSize());
        assertFalse(MusicDatabase.getInstance().getMusicList(-1).contains(song));
        assertEquals(activity.getString(R.string.succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeSliderAndMuteSetTheSystemVolumeAndViewAlbumOpensIt() throws Exception {
        PlayMoreDialog dialog = open();
        View root = dialog.getView();
        // Calling the listener with fromUser true stands in for a drag. A progress of 500 is
        // expected to come out near half volume, and the 0.07 tolerance allows for rounding.
        dialog.onProgressChanged((SeekBar) root.findViewById(R.id.seekbar_volume), 500, true);
        assertEquals(0.5f, VolumeManager.getInstance().getVolume(), 0.07f);
        // The label shows the real volume truncated to a whole percent, so 0.47 reads "47%".
        assertEquals((int) (VolumeManager.getInstance().getVolume() * 100) + "%", ((TextView) root.findViewById(R.id.volume)).getText().toString());
        View mute = root.findViewById(R.id.volume_icon);
        // The icon is selected while the volume is above zero.
        assertTrue(mute.isSelected());
        mute.performClick();
        assertEquals(0f, VolumeManager.getInstance().getVolume(), 0.001f);
        // A second click restores the level from before muting, not full volume.
        mute.performClick();
        assertEquals(0.5f, VolumeManager.getInstance().getVolume(), 0.07f);
        tap(dialog, 0);
        // The one-element array is a holder that the lambda can assign to.
        Intent[] started = new Intent[1];
        MusicPlayFragmentTest.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ActivityAlbumMusic.class.getName(), started[0].getComponent().getClassName());
    }
}
