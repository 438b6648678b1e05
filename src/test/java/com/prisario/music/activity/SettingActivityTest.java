/*
 * Robolectric tests for the settings screen. Rows are found by their title resource through
 * SettingRows and clicked, with a looper idle after each click. Tests check that switch rows store
 * their value in AppSettings and that the hidden-folders switch sends a FolderVisibilityEvent to a
 * PlayQueueListener registered on MusicPlayer.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dialog.SettingRows;
import event.FolderVisibilityEvent;
import helper.AppSettings;
import player.MusicPlayer;
import ui.PlayQueueListener;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static void click(SettingActivity activity, int titleRes) {
        SettingRows.row(activity, titleRes).performClick();
        // Idling runs the work each click posts, so the next assertion or click sees it done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesSaveTheirSettingAndTellTheScreens() {
        TestLibrary.reset();
        List<Object> events = new ArrayList<>();
        // The listener is registered before the activity is built, so it catches the first event
        // the switches send.
        MusicPlayer.getInstance().addListener(new PlayQueueListener() {
            @Override
            public void onEventReceived(Object event) {
                events.add(event);
            }
        });
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.string.settings_show_hidden_folders);
        click(activity, R.string.settings_click_play_single);
        click(activity, R.string.settings_gapless);

        // Reading with a default of true means a false result proves false was actually stored.
        assertFalse(AppSettings.getInstance().getBoolean("show_hidden_folders", true));
        // The first event received is the FolderVisibilityEvent from the hidden-folders switch,
        // and it carries the new hidden state.
        assertFalse(((FolderVisibilityEvent) events.get(0)).isVisible());
        assertTrue(AppSettings.getInstance().isClickPlaySingle());
        assertFalse(AppSettings.getInstance().getBoolean("gapless_playback", true));
        // The fade row shows 3 followed by the localised word for seconds.
        assertEquals("3 " + activity.getString(R.string.seconds), SettingRows.value(activity, R.id.settings_fade));
    }

    @Test
    public void visualEffectsRowOpensTheEffectScreen() {
        TestLibrary.reset();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(activity, R.string.settings_visual_effects);
        assertEquals(JYEffectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
