/*
 * Tests for the lyric page of the now-playing screen. They cover lines following playback and
 * offset, the page's buttons, text size from the settings dialog, online lyric search against a
 * local server, and typing a lyric by hand. start plays a song and opens the pager on page 2, and
 * the other helpers idle the main looper, poll for background results, find dialogs and tap views.
 * LyricView reports its current line as its content description, and that is what the line
 * assertions read.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.stub.server.LocalServer;
import com.prisario.stub.server.NetEaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.BooleanSupplier;

import data.MusicDatabase;
import dialog.LyricEditDialog;
import dialog.SearchLyricDialog;
import event.MusicChangeEvent;
import helper.AppSettings;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayLyricFragmentTest {

    /** Plays the library song of that title (none for null) and opens the player on its lyric page. */
    public static ActivityController<MusicPlayActivity> start(String title) {
        // Every song with the title starts, so with duplicates the last match stays current. A
        // null title matches none, since equals(null) is false, and this method then plays
        // nothing.
        List<Music> list = MusicDatabase.getInstance().getMusicList(-1);
        for (Music music : list) {
            if (music.getTitle().equals(title)) {
                MusicPlayer.getInstance().playList(null, list, music, 1);
            }
        }
        ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        idle();
        ((ViewPager) controller.get().findViewById(R.id.music_play_pager)).setCurrentItem(2, false);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 10 s. Each round sleeps 5 ms for background threads, then
        // runs what they posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    /**
     * Checks top-level fragments only: the first match wins and none gives null. Unlike
     * MusicPlayFragmentTest.find it never looks at child fragments, which is enough for the
     * dialogs searched here.
     */
    public static <T> T find(MusicPlayActivity host, Class<T> type) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    public static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, 50 ms apart and at y 1, make a tap. Idling then delivers
        // what the view posts in response.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    private static void assertLine(LyricView view, int position, String line) {
        // Seeks, runs the posted update, then compares the line the view reports.
        MusicPlayer.getInstance().seekTo(position, false);
        idle();
        assertEquals(line, view.getContentDescription());
    }

    @Test
    public void songLrcFollowsThePlayerAndTheOffset() throws Exception {
        TestLibrary.scan();
        LyricView view = start("Song One").get().findViewById(R.id.music_play_lrc_view);
        waitFor(() -> view.getLyric() != null);
        // At 120 the first line is current, and at 260 the second.
        assertLine(view, 120, "first line");
        assertLine(view, 260, "second line");
        Music music = MusicPlayer.getInstance().getCurrentMusic();
        // The offset reaches the view only through a MusicChangeEvent. With the position still at
        // 260, an offset of 200 makes the last line current.
        music.setLyricOffset(200);
        MusicPlayer.getInstance().postEvent(new MusicChangeEvent(music));
        idle();
        assertEquals("last line", view.getContentDescription());
    }

    @Test
    public void favouriteAndPlayPauseButtons() {
        TestLibrary.scan();
        MusicPlayActivity host = start("Song One").get();
        // Song One is playing after start, so the first click pauses it.
        host.findViewById(R.id.music_play_lrc_play_pause).performClick();
        idle();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertFalse(host.findViewById(R.id.music_play_lrc_play_pause).isSelected());
        host.findViewById(R.id.music_play_lrc_favorite).performClick();
        idle();
        assertTrue(MusicPlayer.getInstance().getCurrentMusic().isFavorite());
        assertTrue(host.findViewById(R.id.music_play_lrc_favorite).isSelected());
    }

    @Test
    public void aSizeChosenInTheSettingsIsApplied() {
        TestLibrary.scan();
        MusicPlayActivity host = start("Song One").get();
        host.findViewById(R.id.music_play_lrc_setting).performClick();
        idle();
        View seekBar = host.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting").getView().findViewById(R.id.lyric_seek_bar);
        // Tapping at the seek bar's right edge picks its largest size, 22.
        touch(seekBar, seekBar.getWidth());
        assertEquals(22, AppSettings.getInstance().getLyricTextSize());
        LyricView view = host.findViewById(R.id.music_play_lrc_view);
        // The expected size is 22 sp converted to pixels with this screen's display metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, host.getResources().getDisplayMetrics());
        assertEquals(px, view.getTextSize(), 0.01f);
    }

    /** Opens the online lyric search of Song Two, over the NetEase stand-in. */
    private static MusicPlayActivity searchSongTwo() throws Exception {
        TestLibrary.scan();
        String server = LocalServer.start();
        LocalServer.handle("/netease", new NetEaseHandler());
        // Both lyric URLs point at the local server's /netease handler, so the dialog's search and
        // lyric requests reach that handler.
        AppSettings.getInstance().putString("netease_search_url", server + "/netease/api/search/get/web");
        AppSettings.getInstance().putString("netease_lyric_url", server + "/netease/api/song/lyric");
        // READ_MEDIA_AUDIO is granted before the search click; the failed-search test grants it
        // the same way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        MusicPlayActivity host = start("Song Two").get();
        host.findViewById(R.id.music_play_lrc_search).performClick();
        idle();
        return host;
    }

    @Test
    public void onlineSearchSavesAndShowsTheLastChosenLyric() throws Exception {
        MusicPlayActivity host = searchSongTwo();
        LyricView view = host.findViewById(R.id.music_play_lrc_view);
        SearchLyricDialog dialog = find(host, SearchLyricDialog.class);
        LinearLayout list = dialog.getView().findViewById(R.id.lyrics_search_list);
        waitFor(() -> list.getChildCount() > 0);
        // The handler answers the Song Two search with two rows.
        assertEquals(2, list.getChildCount());
        assertEquals("Song Two - Artist A", ((TextView) list.getChildAt(0)).getText().toString());
        // A change of mind: the first pick's answer arrives after the second pick.
        list.getChildAt(1).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Waits until the main looper has pending work, meaning the answer to the row 1 click has
        // been posted, but does not run it. This loop gives up silently after 10 s.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        list.getChildAt(0).performClick();
        // Row 0's lyric must win over the later-delivered answer for row 1, as its line at 400
        // shows, and picking a lyric closes the dialog.
        waitFor(() -> view.getLyric() != null);
        assertLine(view, 400, "two goes on");
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aNewSearchReplacesTheRowsOfTheOneBefore() throws Exception {
        View dialog = find(searchSongTwo(), SearchLyricDialog.class).getView();
        LinearLayout list = dialog.findViewById(R.id.lyrics_search_list);
        waitFor(() -> list.getChildCount() > 0);
        // Searched again, then changed before that answer came.
        dialog.findViewById(R.id.lyrics_search_button).performClick();
        ((EditText) dialog.findViewById(R.id.lyrics_search_title)).setText("Song Three");
        dialog.findViewById(R.id.lyrics_search_button).performClick();
        waitFor(() -> list.getChildCount() > 0);
        // The extra 500 ms and idle give a late answer to the earlier search time to arrive. A
        // single Song Three row then shows that the old rows were replaced and nothing was
        // appended.
        Thread.sleep(500);
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals("Song Three - Artist B", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void aFailedSearchSaysSo() throws Exception {
        TestLibrary.scan();
        // With the search URL cleared, the state line must come to read lyrics_search_failed;
        // waitFor fails the test after 10 s otherwise.
        AppSettings.getInstance().putString("netease_search_url", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        MusicPlayActivity host = start("Song Two").get();
        host.findViewById(R.id.music_play_lrc_search).performClick();
        idle();
        TextView state = find(host, SearchLyricDialog.class).getView().findViewById(R.id.lyrics_search_state);
        String failed = host.getString(R.string.lyrics_search_failed);
        waitFor(() -> failed.equals(state.getText().toString()));
    }

    @Test
    public void aTapWithoutLyricOpensTheEditorAndTheTypedLyricIsShown() throws Exception {
        TestLibrary.scan();
        MusicPlayActivity host = start("Song Three").get();
        LyricView view = host.findViewById(R.id.music_play_lrc_view);
        // Song Three has no lyric, so tapping the view opens the editor.
        view.performClick();
        idle();
        LyricEditDialog dialog = find(host, LyricEditDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.lrc_edit_input)).setText("[00:00.30]later\n[00:00.1][00:00.20]early\n");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> view.getLyric() != null);
        // Positions are in milliseconds and .1 reads as 100, so 50 comes before any line. 150
        // falls after 100 and 250 after 200, both showing "early", and 350 is past 300, showing
        // "later". Lines are ordered by time, and a two-tag line shows at both of its times.
        assertLine(view, 50, null);
        assertLine(view, 150, "early");
        assertLine(view, 250, "early");
        assertLine(view, 350, "later");
    }
}
