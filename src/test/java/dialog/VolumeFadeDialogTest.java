/*
 * Checks the volume fade dialog of the settings screen: the seek bar step sets the fade length
 * saved as fade_duration in milliseconds, with gapless_playback turned off for a fade and on for
 * none, and the row then shows the length. Step 3 gives 2 seconds; step 0 gives 0 ms and gapless
 * playback.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import helper.AppSettings;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class VolumeFadeDialogTest {

    @Test
    public void chosenDurationIsSavedAndFadesThePause() {
        TestLibrary.scan();
        MusicPlayer player = MusicPlayer.getInstance();
        player.playAt(new MusicSet(-1), 0);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_fade);
        ((SeekBar) dialog.findViewById(R.id.fade_duration_seek)).setProgress(3);
        assertEquals("2 seconds", ((TextView) dialog.findViewById(R.id.fade_duration_text)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The getter defaults (-1, true) differ from the expected values, so these asserts fail
        // when nothing was written.
        assertEquals(2000, AppSettings.getInstance().getInt("fade_duration", -1));
        assertFalse(AppSettings.getInstance().getBoolean("gapless_playback", true));
        assertEquals("2 seconds", SettingRows.value(activity, R.id.settings_fade));
        // With a 2000 ms fade the pause is not immediate: after 1000 ms the player is still
        // STARTED, and after 2100 ms in all it is PAUSED.
        player.togglePlayPause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.getMediaPlayer()).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.getMediaPlayer()).getState());
    }

    @Test
    public void lowestStepSavesNoFadeAsGapless() {
        TestLibrary.reset();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_fade);
        ((SeekBar) dialog.findViewById(R.id.fade_duration_seek)).setProgress(0);
        // No looper idle follows the click, so the values must be written during the click itself.
        dialog.findViewById(R.id.dialog_confirm).performClick();

        assertEquals(0, AppSettings.getInstance().getInt("fade_duration", -1));
        assertTrue(AppSettings.getInstance().getBoolean("gapless_playback", false));
    }
}
