/*
 * Sets the built-in playlist size limit through the settings dialog, either as a typed number or
 * by a preset row. It then reads the result from the database, the row summary and
 * PlaylistLimitManager. A refused value leaves the dialog open, which the second test relies on to
 * pick a preset in the same dialog.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import data.MusicDatabase;
import data.PlaylistLimitManager;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLimitDialogTest {

    @Test
    public void typedLimitCutsTheBuiltInLists() {
        TestLibrary.scan();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_playlist_limit);
        EditText edit = dialog.findViewById(R.id.playlist_limit_edittext);
        edit.requestFocus();
        edit.setText("2");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The built-in list read with -3 now holds only two songs, which shows the typed limit cut
        // it.
        assertEquals(2, MusicDatabase.getInstance().getMusicList(-3).size());
        assertEquals("Up to 2 songs", SettingRows.value(activity, R.id.settings_playlist_limit));
    }

    @Test
    public void zeroIsRefusedAndAPresetRowDropsTheTypedLimit() {
        TestLibrary.reset();
        // The second argument is what the text field shows when the dialog opens, as the "30"
        // check proves.
        PlaylistLimitManager.setLimit(7, 30);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_playlist_limit);
        EditText edit = dialog.findViewById(R.id.playlist_limit_edittext);
        assertEquals("30", edit.getText().toString());
        edit.setText("0");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        // After the error toast, the dialog is still the top fragment, so zero did not close it.
        assertNotNull(SettingRows.topDialog(activity));

        ((ViewGroup) dialog.findViewById(R.id.playlist_limit_container)).getChildAt(0).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(10, PlaylistLimitManager.getLimit());
        // Picking the first preset sets the limit to 10 and resets the typed value to -1.
        assertEquals(-1, PlaylistLimitManager.getCustomLimit());
    }
}
