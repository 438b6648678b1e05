/*
 * Tests the grid of equalizer groups: ten cells, nine built-in groups followed by the one stored
 * group each test starts with. A tap applies a group through EqualizerManager and marks its cell,
 * and the switch turns the effect on and off. A long press on the stored group opens an edit menu
 * whose rename, delete and edit items act on both the database and the manager. The helpers scroll
 * a position into view and settle before reading its cell.
 */
package com.prisario.music.activity;

import static com.prisario.music.TestLibrary.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.TestLibrary;
import com.prisario.music.entity.EffectGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import audio.mp3player.music.player.R;
import data.MusicDatabase;
import equalizer.EqualizerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityEffectGroupTest {

    private ActivityEffectGroup activity;

    @Before
    public void startWithAStoredGroup() {
        // reset comes before the save so the group lands in a fresh database. It has five values,
        // one per band, with the first high and the last low.
        TestLibrary.reset();
        MusicDatabase.getInstance().saveEffectGroup(new EffectGroup(0, "Mine", new float[]{0.9f, 0.5f, 0.5f, 0.5f, 0.1f}));
        activity = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        settle();
    }

    @Test
    public void aTapAppliesTheGroupAndMarksIt() {
        RecyclerView grid = activity.findViewById(R.id.effect_group_recycle_view);
        // Nine built-in groups plus the stored one.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.equalizer_group_normal), name(0).getText().toString());
        // Before any tap, the first built-in group is marked while the effect stays off.
        assertTrue(name(0).isSelected());
        assertFalse(EqualizerManager.getInstance().isEnabled());

        // Position 8 is the built-in rock group; tapping a group also turns the effect on and
        // selects the switch.
        cell(8).performClick();
        settle();
        assertEquals(activity.getString(R.string.equalizer_group_rock), EqualizerManager.getInstance().getCurrentGroup().getName());
        assertTrue(EqualizerManager.getInstance().isEnabled());
        assertTrue(name(8).isSelected());
        assertFalse(name(0).isSelected());
        assertTrue(activity.findViewById(R.id.effect_group_switch).isSelected());

        // Switching off clears the enabled state, and the equalizer view is then shown unselected.
        activity.findViewById(R.id.effect_group_switch).performClick();
        assertFalse(EqualizerManager.getInstance().isEnabled());
        assertFalse(activity.findViewById(R.id.effect_group_equalizer).isSelected());
    }

    @Test
    public void aLongPressRenamesAndDeletesAStoredGroup() {
        // Position 9 is the stored group; its saved band values are applied as they are, 0.9
        // first.
        cell(9).performClick();
        settle();
        assertEquals("Mine", EqualizerManager.getInstance().getCurrentGroup().getName());
        assertEquals(0.9f, EqualizerManager.getInstance().getBandValues()[0], 0f);

        editMenu().findViewById(R.id.rename).performClick();
        settle();
        // The rename dialog's input is the first child of its content area and opens filled with
        // the current name.
        EditText input = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_content)).getChildAt(0);
        assertEquals("Mine", input.getText().toString());
        input.setText("Ours");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_positive).performClick();
        settle();
        // The new name reaches the database, the cell and the manager's current group alike.
        assertEquals("Ours", MusicDatabase.getInstance().getEffectGroups(false).get(0).getName());
        assertEquals("Ours", name(9).getText().toString());
        assertEquals("Ours", EqualizerManager.getInstance().getCurrentGroup().getName());

        editMenu().findViewById(R.id.delete).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_positive).performClick();
        settle();
        // Deleting takes effect only after the confirmation dialog is accepted; afterwards the
        // grid shrinks from ten cells to nine.
        assertTrue(MusicDatabase.getInstance().getEffectGroups(false).isEmpty());
        assertEquals(9, ((RecyclerView) activity.findViewById(R.id.effect_group_recycle_view)).getAdapter().getItemCount());
        // The deleted group was in use: the first built-in one takes its place.
        assertEquals(0, EqualizerManager.getInstance().getCurrentGroup().getId());
        assertTrue(name(0).isSelected());
    }

    @Test
    public void editOpensTheEqualizerOnTheGroup() {
        // A long press on a built-in group is consumed but opens no menu, so no fragment is added.
        assertTrue(cell(0).performLongClick());
        settle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        editMenu().findViewById(R.id.edit).performClick();
        settle();
        // Edit starts the equalizer screen with the group as a parcel, and also makes that group
        // current and the effect enabled.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEqualizer.class.getName(), started.getComponent().getClassName());
        EffectGroup group = started.getParcelableExtra("effectGroup");
        assertEquals("Mine", group.getName());
        assertEquals(group, EqualizerManager.getInstance().getCurrentGroup());
        assertTrue(EqualizerManager.getInstance().isEnabled());
    }

    /** Long-presses the stored group and returns the menu it opens. */
    private View editMenu() {
        // Fails the test if the long press is not handled. The menu is found by its fragment tag
        // once settle has committed it.
        assertTrue(cell(9).performLongClick());
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("effect_group_edit");
        return dialog.getView();
    }

    private View cell(int position) {
        RecyclerView grid = activity.findViewById(R.id.effect_group_recycle_view);
        // A holder for a position exists only after the grid has laid it out, so the code scrolls
        // and settles first; otherwise the lookup returns null.
        grid.scrollToPosition(position);
        settle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView name(int position) {
        return cell(position).findViewById(R.id.equalizer_group_name);
    }
}
