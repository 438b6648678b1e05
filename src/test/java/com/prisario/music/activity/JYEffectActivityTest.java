/*
 * Robolectric tests for JYEffectActivity. The switch box and the use button store whether effects
 * are on and which page is chosen in AppSettings. Waveform data from the player's visualizer
 * reaches only the effect page currently in view, and pausing the activity releases the
 * visualizer. capture and field are public helpers: capture feeds a fixed waveform through
 * ShadowVisualizer, and field reads a private field by reflection.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.TextView;

import com.prisario.music.TestLibrary;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.viewpager.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;
import java.util.Arrays;

import audio.mp3player.music.player.R;
import data.MusicDatabase;
import helper.AppSettings;
import player.MusicPlayer;
import visualizer.VisualizerManager;

@RunWith(RobolectricTestRunner.class)
public class JYEffectActivityTest {

    @Test
    public void switchAndButtonStoreTheEffect() {
        TestLibrary.reset();
        JYEffectActivity activity = Robolectric.buildActivity(JYEffectActivity.class).setup().get();
        // start launches the screen from the given context; the shadow records the intent, so its
        // target can be checked.
        JYEffectActivity.start(activity);
        assertEquals(JYEffectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TextView button = activity.findViewById(R.id.use_effect);
        assertEquals(activity.getString(R.string.use_effect), button.getText().toString());

        // Turning effects on also flips the button's text from use_effect to not_use_effect.
        activity.findViewById(R.id.sound_effect_box).performClick();
        assertTrue(AppSettings.getInstance().isEffectEnabled());
        assertTrue(activity.findViewById(R.id.sound_effect_box).isSelected());
        assertEquals(activity.getString(R.string.not_use_effect), button.getText().toString());

        // Another page: the button turns effects on with that page.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        button.performClick();
        assertEquals(2, AppSettings.getInstance().getEffectIndex());
        assertTrue(AppSettings.getInstance().isEffectEnabled());
        assertTrue(button.isSelected());
        // The stored page: the button turns effects off.
        button.performClick();
        assertFalse(AppSettings.getInstance().isEffectEnabled());
        assertEquals(activity.getString(R.string.use_effect), button.getText().toString());
    }

    @Test
    public void theShownPageDrawsThePlayersWaveformWhileResumed() throws Exception {
        TestLibrary.scan();
        // Queues the whole song list and plays its first entry, so a song is playing when the
        // screen opens.
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
        MusicPlayer.getInstance().playAt(null, 0);
        ActivityController<JYEffectActivity> controller = Robolectric.buildActivity(JYEffectActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // capture reads VisualizerManager's visualizer field, which must be non-null by this point
        // or Shadow.extract has nothing to work on.
        capture();
        // Only the page in view (the stored effect's, the first) keeps the data.
        assertTrue(pager.getChildCount() > 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            EffectView view = pager.getChildAt(i).findViewById(R.id.effectView);
            // The page whose left edge equals the pager's scroll offset is the one in view. Its
            // EffectView alone must hold data after the capture.
            assertEquals(pager.getChildAt(i).getLeft() == pager.getScrollX(), field(view, "data") != null);
        }

        controller.pause();
        // Pausing the activity sets VisualizerManager's visualizer field back to null.
        assertNull(field(VisualizerManager.getInstance(), "visualizer"));
    }

    public static void capture() throws Exception {
        Visualizer visualizer = (Visualizer) field(VisualizerManager.getInstance(), "visualizer");
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Every byte is set to (byte) 200, which is -56 as a signed Java byte, so the
                // capture is never all zeros.
                Arrays.fill(waveform, (byte) 200);
                return Visualizer.SUCCESS;
            }
        });
        // Delivers the fake waveform to the registered listener. The idle then runs whatever that
        // listener posted to the main thread.
        shadow.triggerDataCapture();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself. A field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
