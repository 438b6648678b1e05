/*
 * Tests for the now-playing screen, plus static helpers that the other player-screen tests reuse.
 * open builds the screen over the scanned library, find digs a fragment out of it, and await and
 * menu drive the main looper. Work posted to the main looper runs only when a test idles it, which
 * is why every helper ends by idling.
 */
package app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.MusicSet;

import player.MusicPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayFragmentTest {

    /** The now-playing screen as the playback bar opens it, with the library's first song playing. */
    public static MusicPlayActivity open(boolean play) {
        TestLibrary.scan();
        if (play) {
            // playAt runs before the activity is built so the screen opens on a current, playing
            // song; with play false no song is current.
            MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        }
        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        // Idling runs the fragment and pager work posted during setup, so views are filled by the
        // time the caller gets the activity.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        // The search starts at the fragment in music_play_container. A top-level fragment of the
        // wanted type replaces it as host, the last such fragment winning, and the second loop
        // then searches that host's children. With no match at all the cast throws
        // ClassCastException. If the container has no fragment and nothing at top level matches,
        // the child lookup throws NullPointerException.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.music_play_container);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            host = type.isInstance(fragment) ? fragment : host;
        }
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            host = type.isInstance(fragment) ? fragment : host;
        }
        return type.cast(host);
    }

    /** Runs main-thread work until done holds, for at most 3 s of background work. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds of a 10 ms sleep followed by idling. It returns without failing
        // when time runs out, so the caller's next assertion must catch a condition that never
        // held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    public static void menu(FragmentActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void opensOnTheControlPageAndTheTabsSwitchPages() {
        MusicPlayActivity activity = open(true);
        ViewPager pager = activity.findViewById(R.id.music_play_pager);
        ViewGroup tabs = activity.findViewById(R.id.tab_layout);
        // The pager opens on page 1, the controls, which sits between the queue tab at 0 and the
        // lyrics tab at 2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Playing queue", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Lyrics", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void moreMenuWithoutASongOnlySaysSo() {
        MusicPlayActivity activity = open(false);
        // With no current song, the more menu does nothing but show a toast.
        menu(activity, R.id.menu_more);
        assertEquals("No song is playing", ShadowToast.getTextOfLatestToast());
    }
}
