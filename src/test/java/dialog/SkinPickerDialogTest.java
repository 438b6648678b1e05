/*
 * Checks the skin picker opened from the theme screen's toolbar: a tapped skin becomes
 * ThemeManager's current theme at once, Cancel brings back the theme the screen opened with, and
 * OK keeps the tapped one. pick() waits until the picker lists three skins, lays its list out and
 * taps a row, and each check of the preview polls currentImage() through waitFor.
 */
package dialog;

import static com.prisario.music.ThemesKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.ThemesKit;
import com.prisario.music.activity.ActivityTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.theme.PictureColorTheme;
import skin.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class SkinPickerDialogTest {

    /**
     * Casts the current theme to PictureColorTheme, so it throws ClassCastException while any
     * other kind of theme is current.
     */
    private static String currentImage() {
        return ((PictureColorTheme) ThemeManager.getInstance().getCurrentTheme()).getImageName();
    }

    /** Opens the picker from the theme screen's toolbar and taps the skin at the position. */
    private static View pick(ActivityTheme activity, int position) throws InterruptedException {
        activity.findViewById(R.id.theme_skins).performClick();
        View view = ThemesKit.dialogView(activity, SkinPickerDialog.class);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null, so the tap would throw
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return view;
    }

    @Test
    public void tappedSkinIsPreviewedCancelRestoresOkKeeps() throws Exception {
        TestLibrary.reset();
        ActivityTheme activity = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        PictureColorTheme opening = (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
        View dialog = pick(activity, 0);
        // This is waited on rather than asserted, as the preview may be applied after the tap
        // returns; position 0 maps to bg_001.
        waitFor(() -> "skin/res/bg_001.webp".equals(currentImage()));
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(opening, ThemeManager.getInstance().getCurrentTheme());
        dialog = pick(activity, 1);
        waitFor(() -> "skin/res/bg_002.webp".equals(currentImage()));
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("skin/res/bg_002.webp", currentImage());
    }
}
