/*
 * Robolectric tests for the theme editor. A test picks a colour swatch, drags the mask-alpha and
 * blur seek bars, then presses Done, Cancel or Reset. It then checks ThemeManager's current
 * PictureColorTheme and the values saved in the "skin_config" preferences.
 */
package com.prisario.music.activity;

import static com.prisario.music.ThemesKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.theme.PictureColorTheme;
import app.theme.SkinStore;
import preference.Preferences;
import skin.ThemeManager;
import util.PrefUtil;

@RunWith(RobolectricTestRunner.class)
public class ActivityThemeEditTest {

    private static PictureColorTheme current() {
        return (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
    }

    /** A drag on the bar from its middle to its right quarter; returns the progress reached. */
    private static int drag(View bar) {
        long now = SystemClock.uptimeMillis();
        // A press at the middle and a release at three quarters, with no move events between. The
        // progress this yields is returned, so assertions compare against the value actually
        // reached rather than a computed one.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f, 5, 0));
        return ((com.prisario.music.view.SeekBar) bar).getProgress();
    }

    private static void clickColor(ActivityThemeEdit activity, int position) {
        RecyclerView colors = activity.findViewById(R.id.theme_color_recycler);
        // The swatch list is not laid out by the test window. Measuring it and laying it out 2000
        // px wide creates the view holders, so findViewHolderForAdapterPosition does not return
        // null.
        colors.measure(0, 0);
        colors.layout(0, 0, 2000, 100);
        colors.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void colourShadeAndBlurOfAPictureThemeAreSavedOnDone() throws Exception {
        TestLibrary.reset();
        // Stores the second theme from getAllThemes under "EditTheme" before the editor is built,
        // so the editor opens on that picture theme.
        PrefUtil.put("EditTheme", ((SkinStore) ThemeManager.getInstance().getSkinStore()).getAllThemes(RuntimeEnvironment.getApplication()).get(1));
        ActivityThemeEdit activity = Robolectric.buildActivity(ActivityThemeEdit.class).setup().get();
        clickColor(activity, 3);
        int alpha = drag(activity.findViewById(R.id.theme_seek_alpha));
        int blur = drag(activity.findViewById(R.id.theme_seek_blur));
        // Lets delayed work posted by the drags run before Done is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        activity.findViewById(R.id.color_complete).performClick();
        // The theme is applied asynchronously. Its secondary colour turning to the picked swatch's
        // value marks the end of saving.
        waitFor(() -> current().getSecondaryColor() == 0xFFE62F17);
        assertEquals("skin/res/bg_001.webp", current().getImageName());
        assertEquals(alpha, current().getMaskAlpha());
        Preferences saved = new Preferences("skin_config");
        assertEquals(blur, saved.getInt("key_theme_blur", 0));
        assertEquals(0xFFE62F17, saved.getInt("key_theme_color", 0));
        assertTrue(saved.getBoolean("key_use_accent_color", false));
    }

    @Test
    public void cancelKeepsTheThemeAndResetRestoresItsDefaults() throws Exception {
        TestLibrary.reset();
        PictureColorTheme before = current();
        ActivityThemeEdit activity = Robolectric.buildActivity(ActivityThemeEdit.class).setup().get();
        clickColor(activity, 3);
        activity.findViewById(R.id.color_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Cancel leaves ThemeManager holding the very same theme object, not just an equal one.
        assertSame(before, current());

        activity = Robolectric.buildActivity(ActivityThemeEdit.class).setup().get();
        clickColor(activity, 3);
        // Checks that the drag moved alpha away from 51, so the later check that Reset restored 51
        // is not vacuous.
        assertNotEquals(51, drag(activity.findViewById(R.id.theme_seek_alpha)));
        activity.findViewById(R.id.color_reset).performClick();
        activity.findViewById(R.id.color_complete).performClick();
        waitFor(() -> current() != before);
        // After Reset and Done, the new theme's secondary colour equals the old theme's primary
        // colour, and its mask alpha is 51.
        assertEquals(before.getPrimaryColor(), current().getSecondaryColor());
        assertEquals(51, current().getMaskAlpha());
    }
}
