/*
 * Tests the equalizer screen against the effects EqualizerManager holds for the playing song: band
 * sliders, rotate and balance knobs, boost and volume bars, the reverb picker, the reset and save
 * menu items and the preset row. A song is always playing first, so the manager has a player to
 * put effects on. Input is fed straight into each view's onTouchEvent, and the main looper is
 * idled after every event and dialog click. Results are then read from the manager, the database
 * and the effect objects that last() pulls out by reflection.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.TestLibrary;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import audio.mp3player.music.player.R;
import data.MusicDatabase;
import equalizer.EqualizerManager;
import helper.AppSettings;
import player.MusicPlayer;
import player.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityEqualizerTest {

    private static EqualizerManager manager() {
        return EqualizerManager.getInstance();
    }

    @Before
    public void playASong() {
        TestLibrary.scan();
        // The flag is stored before any screen opens, so every test starts from the same setting.
        AppSettings.getInstance().putBoolean("simultaneous_tip_shown", true);
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
        // Starting playback before the screen opens gives the manager's effects a player to act
        // on.
        MusicPlayer.getInstance().playAt(null, 0);
        idle();
    }

    @Test
    public void bandsChangedOnAGroupAreSavedIntoIt() {
        // A stored group with every band at 0.5, made current before the screen opens on it.
        EffectGroup mine = MusicDatabase.getInstance().saveEffectGroup(new EffectGroup(0, "Mine", new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f}));
        manager().setEffectGroup(mine, true);
        ActivityEqualizer activity = start(mine);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Mine", toolbar.getTitle());
        // Save stays hidden until a value differs from the group's stored ones.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_save).isVisible());

        activity.findViewById(R.id.equalizer_switch).performClick();
        assertTrue(manager().isEnabled());
        // The switch turns on both the manager and the Equalizer effect it holds.
        assertTrue(last(Equalizer.class).getEnabled());
        // Dragging band 0 to its end sets its value to 1, which differs from the stored 0.5 and so
        // makes Save visible.
        drag(band(activity, 0), 1f);
        assertEquals(1f, manager().getBandValues()[0], 0f);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_save).isVisible());

        menu(activity, R.id.menu_save);
        clickButton(R.id.dialog_base_positive);
        // Saving an edited stored group overwrites its values in place rather than adding a group,
        // and the group stays selected.
        assertArrayEquals(new float[]{1f, 0.5f, 0.5f, 0.5f, 0.5f}, MusicDatabase.getInstance().getEffectGroups(false).get(0).getValues(), 0f);
        assertTrue(manager().hasSelectedGroup());
    }

    @Test
    public void knobsBoostAndVolumeDriveTheEffects() {
        ActivityEqualizer activity = start(null);
        activity.findViewById(R.id.equalizer_switch).performClick();
        activity.findViewById(R.id.equalizer_rotate_box).performClick();
        // Rotate at its last step is 1 in the manager and becomes the Virtualizer's full strength
        // of 1000.
        turnToEnd(activity.findViewById(R.id.equalizer_rotate));
        assertTrue(manager().isRotateEnabled());
        assertEquals(1f, manager().getRotateValue(), 0f);
        assertTrue(last(Virtualizer.class).getEnabled());
        assertEquals(1000, last(Virtualizer.class).getRoundedStrength());

        // Boost at its end likewise becomes a BassBoost strength of 1000, and volume at its start
        // sets the player volume to 0.
        drag(activity.findViewById(R.id.equalizer_seek_boost), 1f);
        assertEquals(1000, last(BassBoost.class).getRoundedStrength());
        drag(activity.findViewById(R.id.equalizer_seek_volume), 0f);
        assertEquals(0f, PlayerManager.getInstance().getVolume(), 0f);

        // Balance turned fully right silences the left channel.
        activity.findViewById(R.id.equalizer_balance_box).performClick();
        turnToEnd(activity.findViewById(R.id.equalizer_balance));
        // Channel 0 is cut by 60 dB while channel 1 stays at 0 dB, each within 0.01.
        assertEquals(-60f, last(DynamicsProcessing.class).getInputGainByChannelIndex(0), 0.01f);
        assertEquals(0f, last(DynamicsProcessing.class).getInputGainByChannelIndex(1), 0.01f);

        // With the equalizer off every box shows off and its knob is disabled.
        activity.findViewById(R.id.equalizer_switch).performClick();
        // The box and the knob show off and the Virtualizer is disabled, yet the manager still
        // reports rotate as enabled.
        assertFalse(activity.findViewById(R.id.equalizer_rotate_box).isSelected());
        assertFalse(activity.findViewById(R.id.equalizer_rotate).isEnabled());
        assertFalse(last(Virtualizer.class).getEnabled());
        assertTrue(manager().isRotateEnabled());
    }

    @Test
    public void aTapOnAControlThatIsOffPointsToTheSwitch() {
        ActivityEqualizer activity = start(null);
        // The equalizer switch is never turned on here, so the bands are off.
        View bands = activity.findViewById(R.id.equalizer_bands);
        int[] location = new int[2];
        bands.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at a point 10 px inside the top left corner of the band area, in
            // screen coordinates. They go through the activity, so its own touch handling sees the
            // tap.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, location[0] + 10, location[1] + 10, 0));
        }
        idle();
        // The hint is a popup window, and the latest one the application has shown must still be
        // up.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void resetBringsBackTheDefaults() {
        ActivityEqualizer activity = start(null);
        activity.findViewById(R.id.equalizer_switch).performClick();
        // Band 2 goes to 0 and boost to 1 before the reset, so both have something to restore.
        drag(band(activity, 2), 0f);
        drag(activity.findViewById(R.id.equalizer_seek_boost), 1f);
        menu(activity, R.id.menu_reset);
        clickButton(R.id.dialog_base_positive);
        assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f, 0.5f, 0.5f}, manager().getBandValues(), 0f);
        assertEquals(0f, manager().getBoostValue(), 0f);
        assertEquals(activity.getString(R.string.equalizer_group_normal), manager().getCurrentGroup().getName());
        // A value of 0.5 shows as progress 50 on the band's bar, so the views are reset as well as
        // the manager, while the effect stays on.
        assertEquals(50, band(activity, 2).getProgress());
        assertTrue(manager().isEnabled());
    }

    @Test
    public void saveStoresTheSettingsUnderANewUniqueName() {
        ActivityEqualizer activity = start(null);
        activity.findViewById(R.id.equalizer_switch).performClick();
        drag(band(activity, 1), 1f);
        menu(activity, R.id.menu_save);
        // The suggested name is Custom followed by the lowest free number: 1 with no stored
        // groups, and 2 once Custom 1 exists.
        assertEquals("Custom 1", input().getText().toString());
        clickButton(R.id.dialog_base_positive);
        EffectGroup saved = MusicDatabase.getInstance().getEffectGroups(false).get(0);
        assertEquals("Custom 1", saved.getName());
        assertEquals(1f, saved.getValues()[1], 0f);
        // The newly saved group becomes the current one.
        assertEquals(saved, manager().getCurrentGroup());

        // A name already taken, whatever its case, is refused.
        menu(activity, R.id.menu_save);
        assertEquals("Custom 2", input().getText().toString());
        input().setText("ROCK");
        clickButton(R.id.dialog_base_positive);
        // A refused name adds nothing and leaves the current group as it was.
        assertEquals(1, MusicDatabase.getInstance().getEffectGroups(false).size());
        assertEquals("Custom 1", manager().getCurrentGroup().getName());
    }

    @Test
    public void reverbRowPicksAPresetOnThePlayingSong() {
        // Robolectric gives every effect the id 0: the player starts on another one.
        MusicPlayer.getInstance().getMediaPlayer().attachAuxEffect(-1);
        ActivityEqualizer activity = start(null);
        activity.findViewById(R.id.equalizer_switch).performClick();
        activity.findViewById(R.id.equalizer_reverb).performClick();
        // Position 5 in the reverb list becomes preset 5 on the PresetReverb.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 5, 5);
        idle();
        assertTrue(manager().isReverseEnabled());
        assertEquals(5, last(PresetReverb.class).getPreset());
        assertTrue(last(PresetReverb.class).getEnabled());
        // The reverb is attached to the player as its aux effect, and the reverb knob moves to the
        // same step.
        assertEquals(last(PresetReverb.class).getId(), shadowOf(MusicPlayer.getInstance().getMediaPlayer()).getAuxEffect());
        assertEquals(5, ((RotateStepBar) activity.findViewById(R.id.equalizer_reverse)).getProgress());
    }

    @Test
    public void thePresetRowDeletesAStoredGroup() {
        EffectGroup mine = MusicDatabase.getInstance().saveEffectGroup(new EffectGroup(0, "Mine", new float[]{0.2f, 0.5f, 0.5f, 0.5f, 0.5f}));
        manager().setEffectGroup(mine, true);
        ActivityEqualizer activity = start(null);
        TextView preset = activity.findViewById(R.id.equalizer_preset);
        assertEquals("Mine", preset.getText().toString());
        // Position 1 in the row's list dialog deletes the current stored group. The row then falls
        // back to the normal group, and band 0 returns from 0.2 to 0.5.
        preset.performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        idle();
        assertTrue(MusicDatabase.getInstance().getEffectGroups(false).isEmpty());
        assertEquals(activity.getString(R.string.equalizer_group_normal), preset.getText().toString());
        assertEquals(0.5f, manager().getBandValues()[0], 0f);
    }

    private static ActivityEqualizer start(EffectGroup group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEqualizer.class);
        // A null group is passed as a null extra, which is how the tests open the screen without
        // naming a group.
        intent.putExtra("effectGroup", group);
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void menu(ActivityEqualizer activity, int id) {
        // Calls the activity's click handler directly with the toolbar's item, so no menu has to
        // be opened.
        activity.onMenuItemClick(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    private static SeekBar band(ActivityEqualizer activity, int index) {
        // Each child of the bands container is a row whose second child is the bar; the cast fails
        // if the layout changes that order.
        return (SeekBar) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.equalizer_bands))
            .getChildAt(index)).getChildAt(1);
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText input() {
        // The dialog's text field is the first child of its content area.
        return (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_content)).getChildAt(0);
    }

    private static void clickButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** The manager's effect of that type on the player's session. */
    private static <T extends AudioEffect> T last(Class<T> type) {
        try {
            for (Field field : EqualizerManager.class.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    return type.cast(field.get(manager()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Presses the seek bar at its start (0) or end (1) and lets go. */
    private static void drag(View bar, float fraction) {
        // Touches one pixel beyond the left or right edge, so the bar lands on its minimum or
        // maximum; any fraction other than 0 counts as the end.
        float x = fraction == 0 ? -1 : bar.getWidth() + 1;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** Turns a knob to its last step: the end of its arc is at the lower right. */
    private static void turnToEnd(View knob) {
        // The touch point is the centre plus a third of each side; for example, a 300 by 300 knob
        // is touched at (250, 250).
        float x = knob.getWidth() / 2f + knob.getWidth() / 3f;
        float y = knob.getHeight() / 2f + knob.getHeight() / 3f;
        touch(knob, MotionEvent.ACTION_DOWN, x, y);
        touch(knob, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event goes straight to onTouchEvent, skipping dispatch and any touch listener. It is
        // then recycled, and an idle follows so posted work runs before the next event.
        view.onTouchEvent(event);
        event.recycle();
        idle();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
