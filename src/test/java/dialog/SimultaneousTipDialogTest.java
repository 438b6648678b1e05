/*
 * Checks that the settings row for simultaneous play opens a tip dialog whose message is only the
 * second tip text on the Android level the test runs at.
 */
package dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimultaneousTipDialogTest {

    @Test
    public void settingsRowShowsTheTipForThisSystem() {
        TestLibrary.reset();
        // setup() takes the activity through create, start and resume, so its rows exist before
        // one is opened.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_simultaneous);
        // Android 12 and later (the test device runs 15) get only the second message.
        assertEquals(activity.getString(R.string.simultaneous_play_dialog_msg_2),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }
}
