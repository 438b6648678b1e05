package dialog;

import static org.junit.Assert.assertEquals;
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

import helper.AppSettings;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class ReplayGainPreampDialogTest {

    @Test
    public void preampsAreSavedAndCutThePlayersVolume() {
        TestLibrary.scan();
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_replay_gain);
        SeekBar withTag = dialog.findViewById(R.id.with_tag_seek);
        withTag.setProgress(withTag.getMax());
        ((SeekBar) dialog.findViewById(R.id.without_tag_seek)).setProgress(0);
        assertEquals("-15.0dB", ((TextView) dialog.findViewById(R.id.without_tag_text)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(15f, AppSettings.getInstance().getFloat("preamp_with_tag", 0), 0.001f);
        assertEquals(-15f, AppSettings.getInstance().getFloat("preamp_without_tag", 0), 0.001f);
        assertEquals("Tagged +15.0dB, untagged -15.0dB", SettingRows.value(activity, R.id.settings_replay_gain));
        assertEquals(0.178f, shadowOf(MusicPlayer.getInstance().getMediaPlayer()).getLeftVolume(), 0.001f);
    }
}
