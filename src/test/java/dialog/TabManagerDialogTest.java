/*
 * Checks the tab manager dialog of the settings screen, whose OK saves the main tabs to
 * AppSettings as entries joined by ';'. Each entry is a tab index and a flag, which the tests show
 * is 1 for shown and 0 for hidden. toggle() taps the select box of the given rows in order,
 * presses OK, then runs the queued main-looper work before the asserts.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import helper.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class TabManagerDialogTest {

    /** Taps the show/hide box of the tab rows, in order, and presses OK. */
    private static void toggle(View dialog, int... rows) {
        RecyclerView recycler = dialog.findViewById(R.id.tab_manager_recycler);
        // A width of exactly 1000 and a height of up to 2000 give room for all six rows, so each
        // has a view holder to tap.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1000, 2000);
        for (int row : rows) {
            recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tab_manager_item_select).performClick();
        }
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hiddenTabIsSaved() {
        TestLibrary.reset();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        toggle(SettingRows.open(activity, R.id.settings_tabs), 0);

        assertEquals("0,0;1,1;2,1;3,1;4,1;5,1", AppSettings.getInstance().getMainTabs());
        // The row lists the names of the shown tabs in order, joined by ', ', and leaves out the
        // hidden first one.
        assertEquals(activity.getString(R.string.tracks) + ", " + activity.getString(R.string.albums) + ", "
                + activity.getString(R.string.artists) + ", " + activity.getString(R.string.genres) + ", " + activity.getString(R.string.folders), SettingRows.value(activity, R.id.settings_tabs));
    }

    @Test
    public void lastShownTabCannotBeHidden() {
        TestLibrary.reset();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        toggle(SettingRows.open(activity, R.id.settings_tabs), 0, 1, 2, 3, 4, 5);

        // Tapping all six rows hides the first five, but the tap on row 5 is refused, as it would
        // hide the last shown tab.
        assertEquals("0,0;1,0;2,0;3,0;4,0;5,1", AppSettings.getInstance().getMainTabs());
    }
}
