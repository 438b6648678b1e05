/*
 * Static helpers for the settings screen in the dialog tests. open clicks a row, idles the main
 * looper and returns the view of the dialog that appeared. value and row read rows by id or by
 * title. waitFor polls a condition while draining main-thread work for background tasks.
 */
package dialog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import audio.mp3player.music.player.R;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the settings screen in the dialog tests: rows, the dialog a row opened, waiting. */
public final class SettingRows {

    private SettingRows() {
    }

    /** Clicks the row and returns the view of the dialog it showed. */
    static View open(FragmentActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        // Idling lets the row's click add the dialog fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // requireView throws if the dialog has no view yet, so a row that opened nothing fails
        // here.
        return topDialog(activity).requireView();
    }

    static DialogFragment topDialog(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // This relies on the dialog being the first fragment and gives null when none is attached.
        // A fragment that is not a DialogFragment would fail the cast.
        return fragments.isEmpty() ? null : (DialogFragment) fragments.get(0);
    }

    public static String value(FragmentActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.settings_item_value)).getText().toString();
    }

    /** The row (switch rows have no id) whose title is the string. */
    public static View row(FragmentActivity activity, int titleRes) {
        ViewGroup list = activity.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles are matched against the resolved string, so the first row whose title equals
            // it wins.
            if (((TextView) list.getChildAt(i).findViewById(R.id.settings_item_title)).getText().equals(activity.getString(titleRes))) {
                return list.getChildAt(i);
            }
        }
        // Reaching this point means no row has that title, which fails the test.
        throw new AssertionError();
    }

    /** Waits for work of the background executor, running posted main-thread work meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // 500 tries of about 10 ms each cap the wait near five seconds.
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs main-thread work posted just as the condition became true, such as a
        // toast or a list update.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
