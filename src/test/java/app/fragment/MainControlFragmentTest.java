/*
 * Robolectric tests for the play bar at the bottom of MainActivity, driven through its pager of
 * queued songs and its buttons. startWithQueue builds the library, grants storage, turns off the
 * resume dialog and fills the player's queue. All of this happens before the activity starts, so
 * the bar has songs to show at once. The timing helpers come from MainFragmentTest.
 */
package app.fragment;

import android.view.MotionEvent;

import audio.mp3player.music.player.R;

import com.prisario.music.LibraryKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import data.MusicDatabase;
import helper.AppSettings;
import player.MusicPlayer;

import static app.fragment.MainFragmentTest.grantStorage;
import static app.fragment.MainFragmentTest.settle;
import static app.fragment.MainFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainControlFragmentTest {

    private List<Music> queue;

    private MainActivity startWithQueue() throws Exception {
        TestLibrary.scan();
        grantStorage();
        // Turned off first, so no resume dialog opens at start.
        AppSettings.getInstance().putBoolean("resume_play_dialog", false);
        // Whatever getMusicList(-1) returns becomes both the player's queue and the order the
        // asserts compare against.
        queue = MusicDatabase.getInstance().getMusicList(-1);
        MusicPlayer.getInstance().setPlayQueue(queue);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void barShowsTheCurrentSongAndTogglesPlay() throws Exception {
        MainActivity activity = startWithQueue();
        LoopViewPager pager = activity.findViewById(R.id.main_control_pager);
        assertTrue(MainFragmentTest.showsText(pager, queue.get(0).getTitle()));
        activity.findViewById(R.id.main_play_pause).performClick();
        // Playback starts asynchronously, so the test polls instead of asserting at once.
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        // The play/pause button shows the playing state as selected.
        assertTrue(activity.findViewById(R.id.main_play_pause).isSelected());
        // A touch down on the progress view must not be consumed by it.
        assertFalse(activity.findViewById(R.id.main_music_progress).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 5, 0)));
    }

    @Test
    public void tappedSongShowsInTheBar() throws Exception {
        TestLibrary.scan();
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the list to load before tapping; the bar then follows the tapped song.
        waitFor(() -> MainFragmentTest.showsText(activity.getWindow().getDecorView(), "Song Three"));
        LibraryKit.clickText(activity.getWindow().getDecorView(), "Song Three");
        waitFor(() -> MainFragmentTest.showsText(activity.findViewById(R.id.main_control_pager), "Song Three"));
    }

    @Test
    public void swipeToAnotherPagePlaysThatSongAndEndsTheHint() throws Exception {
        MainActivity activity = startWithQueue();
        // With a new queue, the pager shows the swipe hint text.
        assertTrue(MainFragmentTest.showsText(activity.findViewById(R.id.main_control_pager), activity.getString(R.string.sliding_to_swtich)));
        ((MainControlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_control_container)).onPageSelected(2, true);
        // Selecting page 2 as if by the user plays the third queued song and turns the hint
        // setting off.
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(queue.get(2), MusicPlayer.getInstance().getCurrentMusic());
        assertFalse(AppSettings.getInstance().isShowSwipeHint());
    }

    @Test
    public void tapOpensThePlayerAndTheQueueButtonTheQueue() throws Exception {
        MainActivity activity = startWithQueue();
        LoopViewPager pager = activity.findViewById(R.id.main_control_pager);
        pager.getChildAt(0).performClick();
        // Robolectric records started intents instead of launching them, so the test checks their
        // component names.
        assertEquals(MusicPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_next).performClick();
        // The main_next button leads to the queue screen.
        assertEquals(ActivityMusicQueue.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
