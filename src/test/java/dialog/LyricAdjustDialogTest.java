/*
 * Checks LyricAdjustDialog, reached from the player's lyric settings dialog. Taps and a held press
 * on the forward and back buttons change the shown timing. The offset is written to the song only
 * after the presses stop. The player helpers come from PlayLyricFragmentTest.
 */
package dialog;

import static app.fragment.PlayLyricFragmentTest.find;
import static app.fragment.PlayLyricFragmentTest.idle;
import static app.fragment.PlayLyricFragmentTest.start;
import static app.fragment.PlayLyricFragmentTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import data.MusicDatabase;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class LyricAdjustDialogTest {

    private static View openAdjust(MusicPlayActivity host) {
        host.findViewById(R.id.music_play_lrc_setting).performClick();
        idle();
        host.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting").getView().findViewById(R.id.lyric_adjust_settings).performClick();
        idle();
        return find(host, LyricAdjustDialog.class).getView();
    }

    /**
     * Reads the stored offset of the playing song from the library by matching its id, and fails
     * the test if that song is missing.
     */
    private static int savedOffset() {
        int id = MusicPlayer.getInstance().getCurrentMusic().getId();
        for (Music music : MusicDatabase.getInstance().getMusicList(-1)) {
            if (music.getId() == id) {
                return music.getLyricOffset();
            }
        }
        throw new AssertionError();
    }

    @Test
    public void stepsShiftTheTimingAndOnlyTheLastIsSaved() {
        TestLibrary.scan();
        MusicPlayActivity host = start("Song One").get();
        View dialog = openAdjust(host);
        View forward = dialog.findViewById(R.id.lrc_time_forward);
        touch(forward, 1);
        touch(forward, 1);
        // Two taps give +0.2s, so one step is 0.1s.
        assertEquals("Lyric timing : +0.2s", ((TextView) dialog.findViewById(R.id.lyric_adjust_title)).getText().toString());
        View back = dialog.findViewById(R.id.lrc_time_back);
        long now = SystemClock.uptimeMillis();
        back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding back for 650 ms moves the timing from +0.2s to -0.2s, four steps in all, so a
        // held press repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        back.dispatchTouchEvent(MotionEvent.obtain(now, now + 650, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("Lyric timing : -0.2s", ((TextView) dialog.findViewById(R.id.lyric_adjust_title)).getText().toString());
        // Nothing is saved while the timing is being adjusted; after a further 1500 ms of idle
        // time the last value, -200, is written.
        assertEquals(0, savedOffset());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(-200, savedOffset());
    }

    @Test
    public void withoutASongOnlyAToastIsShown() {
        TestLibrary.scan();
        // start(null) opens the player with no song, so a step only shows the no-music toast.
        MusicPlayActivity host = start(null).get();
        touch(openAdjust(host).findViewById(R.id.lrc_time_forward), 1);
        assertEquals(host.getString(R.string.no_music_playing), ShadowToast.getTextOfLatestToast());
    }
}
