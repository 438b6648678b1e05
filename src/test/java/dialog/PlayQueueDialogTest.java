/*
 * Opens the play-queue dialog from the drive-mode screen over a four-song queue. It then checks
 * the "(current/size)" counter and the row highlight as the player moves. Each click is followed
 * by idling the main looper so that player callbacks reach the dialog before asserting.
 */
package dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import app.fragment.MusicPlayFragmentTest;
import app.fragment.PlayQueueFragmentTest;

import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.entity.Music;

import player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueDialogTest {

    @Test
    public void queueDialogPlaysRemovesFavoursAndFollowsThePlayer() {
        // This only prepares the shared player with a four-song queue, with the first song
        // current.
        MusicPlayFragmentTest.open(true);
        MusicPlayer player = MusicPlayer.getInstance();
        ActivityDriveMode activity = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        activity.findViewById(R.id.drive_queue).performClick();
        // Idling commits the fragment transaction, so the tag lookup below finds the dialog.
        shadowOf(getMainLooper()).idle();
        View root = activity.getSupportFragmentManager().findFragmentByTag("PlayQueueDialog").getView();
        TextView count = root.findViewById(R.id.dialog_count);
        RecyclerView list = root.findViewById(R.id.dialog_recycler);
        // The counter reads as the 1-based position of the current song over the queue size.
        assertEquals("(1/4)", count.getText().toString());
        TextView first = PlayQueueFragmentTest.row(list, 0).findViewById(R.id.music_item_title);
        assertEquals("1. " + player.getCurrentMusic().getTitle(), first.getText().toString());
        assertTrue(first.isSelected());

        // Tapping the third row plays it, so the counter becomes "(3/4)" and the first row loses
        // its highlight.
        PlayQueueFragmentTest.row(list, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("(3/4)", count.getText().toString());
        assertFalse(first.isSelected());

        // The song is captured before removal, since its row and index change afterwards.
        Music second = player.getQueue(false).get(1);
        View heart = PlayQueueFragmentTest.row(list, 1).findViewById(R.id.music_item_favorite);
        heart.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(second.isFavorite() && heart.isSelected());
        PlayQueueFragmentTest.row(list, 1).findViewById(R.id.music_item_remove).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(player.getQueue(false).contains(second));
        assertEquals(3, list.getAdapter().getItemCount());
        // Removing the entry before the current one shrinks the queue to three and moves the
        // current song from position 3 to 2.
        assertEquals("(2/3)", count.getText().toString());
    }
}
