/*
 * Checks the tips dialog shown when a widget is tapped while pinning widgets is not supported
 * (open(false)): it has four tips, one indicator dot per tip, and left and right arrows that page
 * between them and disable themselves at the ends.
 */
package dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.prisario.music.activity.ActivityWidgetTest.open;
import static com.prisario.music.activity.ActivityWidgetTest.tapFirstWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetTipsDialogTest {

    @Test
    public void withoutPinSupportATapShowsFourTipsPagedByTheArrows() throws Exception {
        TestLibrary.reset();
        ActivityWidget activity = open(false);
        tapFirstWidget(activity);
        // Takes the first fragment of the activity's fragment manager as the dialog, so any other
        // fragment added before it would break the cast.
        View dialog = ((WidgetTipsDialog) activity.getSupportFragmentManager().getFragments().get(0)).getView();
        TextView tips = dialog.findViewById(R.id.tips);
        View left = dialog.findViewById(R.id.dialog_widget_left);
        View right = dialog.findViewById(R.id.dialog_widget_right);
        ViewGroup dots = dialog.findViewById(R.id.dialog_widget_indicator);
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertTrue(tips.getText().toString().startsWith("1."));
        assertFalse(left.isEnabled());
        // There are four taps for three steps, so the extra tap at the last tip must leave it on
        // tip 4.
        for (int i = 0; i < 4; i++) {
            right.performClick();
        }
        assertTrue(tips.getText().toString().startsWith("4."));
        assertTrue(dots.getChildAt(3).isSelected() && !dots.getChildAt(0).isSelected());
        assertFalse(right.isEnabled());
        left.performClick();
        assertTrue(tips.getText().toString().startsWith("3."));
        assertTrue(right.isEnabled() && left.isEnabled());
    }
}
