/*
 * Robolectric tests of the play-queue page inside the player screen, plus two static helpers that
 * QueueFragmentTest reuses. page() opens the player screen and returns the queue fragment's view.
 * Each test then drives the shared MusicPlayer singleton through taps and a simulated drag, and
 * checks the title, the row markers and the queue order. drag() needs the dragged row to be bound,
 * so it must run after the list has laid out its rows.
 */
package app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import dialog.BaseDialog;
import drag.ItemDragListener;
import drag.ItemMoveListener;
import player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueFragmentTest {

    /** Drags row from onto row to as ItemTouchHelper reports it: handle pressed, moved, released. */
    public static void drag(RecyclerView list, int from, int to) {
        // The holder is looked up by adapter position, so the row must already be bound; an
        // off-screen position would give null here.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        // Pressing the drag handle with ACTION_DOWN must be consumed. The next assertion expects
        // the row to be dimmed below full alpha while it is being dragged.
        assertTrue(holder.itemView.findViewById(R.id.music_item_drag).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(holder.itemView.getAlpha() < 1f);
        ((ItemMoveListener) list.getAdapter()).onItemMove(from, to);
        list.getAdapter().notifyItemMoved(from, to);
        ((ItemDragListener) holder).onDragEnd();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the bound row view at position, for taps and visibility checks.
     */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View page() {
        // The fragment is found inside the screen that MusicPlayFragmentTest.open(true) builds,
        // and only its root view is returned.
        return MusicPlayFragmentTest.find(MusicPlayFragmentTest.open(true), PlayQueueFragment.class).getView();
    }

    @Test
    public void queuePageMarksThePlayingSongPlaysATappedRowAndReordersByDrag() {
        // The title counts the current song 1-based over the queue size: the first song of four
        // gives "(1/4)", and tapping row 2 gives "(3/4)".
        View page = page();
        TextView title = page.findViewById(R.id.current_list_title);
        RecyclerView list = page.findViewById(R.id.recyclerview);
        MusicPlayer player = MusicPlayer.getInstance();
        assertEquals("Playing queue (1/4)", title.getText().toString());
        // Only the playing row shows music_item_state, so row 0 is marked and row 1 is not.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.music_item_state).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.music_item_state).getVisibility());
        row(list, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Playing queue (3/4)", title.getText().toString());
        // The queue is read before the drag. The assertions then expect positions 2 and 0 to be
        // exchanged, so [a,b,c,d] becomes [c,b,a,d]. The playing song moves with its row, which
        // brings the current index to 0 and the title back to "(1/4)".
        List<Music> before = player.getQueue(false);
        drag(list, 2, 0);
        assertEquals(before.get(2), player.getQueue(false).get(0));
        assertEquals(before.get(0), player.getQueue(false).get(2));
        assertEquals(0, player.getCurrentIndex());
        assertEquals("Playing queue (1/4)", title.getText().toString());
    }

    @Test
    public void locateAddAndClearNeedASong() {
        View page = page();
        MusicPlayActivity activity = (MusicPlayActivity) page.getContext();
        // With a song playing, the locate button reports success in a toast.
        page.findViewById(R.id.music_play_location).performClick();
        assertEquals(activity.getString(R.string.local_succeed), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.current_list_add).performClick();
        assertEquals(ActivityPlaylistSelect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clear asks first: idling lets the BaseDialog be shown before the check.
        page.findViewById(R.id.current_list_delete).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(MusicPlayFragmentTest.find(activity, BaseDialog.class).isVisible());
        // After the queue is emptied, the add button shows list_is_empty instead of opening the
        // playlist picker.
        MusicPlayer.getInstance().setPlayQueue(new ArrayList<>());
        shadowOf(getMainLooper()).idle();
        page.findViewById(R.id.current_list_add).performClick();
        assertEquals(activity.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
