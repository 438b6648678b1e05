/*
 * Mirrors EqualizerManager in refresh, which runs on resume and on each EffectGroupEvent, and
 * writes user input back to the manager. The switch is never toggled directly: a tap writes the
 * opposite of its shown state, and the view changes only when refresh reads the manager again.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.music.adapter.EffectGroupAdapter;
import audio.mp3player.music.player.R;
import dialog.EffectGroupEditDialog;
import equalizer.EqualizerManager;
import event.EffectGroupEvent;

/**
 * The effect-group screen's controls, kept in step with EqualizerManager: the equalizer switch in
 * the toolbar, and below the grid the boost bar and the button to the equalizer editor (selected
 * while the equalizer is on). It is also the grid's callback: a tap applies the group and switches
 * the equalizer on; a long press on a stored group opens EffectGroupEditDialog.
 */
public class EffectGroupPresenter implements EffectGroupAdapter.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final ActivityEffectGroup activity;
    private final SelectBox equalizerSwitch;
    private final View equalizerButton;
    private final SeekBar boostSeek;

    public EffectGroupPresenter(ActivityEffectGroup activity, RecyclerView recyclerView) {
        this.activity = activity;
        // Without change animations the mark moves to the tapped cell at once.
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        equalizerSwitch = activity.findViewById(R.id.effect_group_switch);
        equalizerSwitch.setOnClickListener(this);
        equalizerButton = activity.findViewById(R.id.effect_group_equalizer);
        equalizerButton.setOnClickListener(this);
        boostSeek = activity.findViewById(R.id.effect_group_boost);
        boostSeek.setOnSeekBarChangeListener(this);
    }

    /**
     * The presenter itself, handed to EffectGroupAdapter so taps in the grid land in onGroupClick
     * and onGroupLongClick.
     */
    public EffectGroupAdapter.Callback getCallback() {
        return this;
    }

    public void refresh() {
        EqualizerManager manager = EqualizerManager.getInstance();
        equalizerSwitch.setSelected(manager.isEnabled());
        equalizerButton.setSelected(manager.isEnabled());
        // A bar under the finger is left alone so that a refresh during a drag does not pull it
        // back.
        if (!boostSeek.isPressed()) {
            // Maps the manager's 0..1 boost onto the bar: 0.5 with a max of 100 gives 50.
            boostSeek.setProgress(Math.round(manager.getBoostValue() * boostSeek.getMax()));
        }
    }

    public void onResume() {
        refresh();
    }

    public void onEffectGroupChanged(EffectGroupEvent event) {
        refresh();
    }

    @Override
    public void onGroupClick(EffectGroup group) {
        // The group is applied first and the equalizer switched on after, so a tap while it is off
        // both picks the group and enables it.
        EqualizerManager.getInstance().setEffectGroup(group, true);
        if (!EqualizerManager.getInstance().isEnabled()) {
            EqualizerManager.getInstance().setEqualizerEnabled(true, true);
        }
    }

    @Override
    public void onGroupLongClick(EffectGroup group) {
        // Groups with id 0 or below get no edit dialog.
        if (group.getId() > 0) {
            EffectGroupEditDialog.newInstance(group).show(activity.getSupportFragmentManager(), "effect_group_edit");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == equalizerSwitch) {
            EqualizerManager.getInstance().setEqualizerEnabled(!equalizerSwitch.isSelected(), true);
        } else {
            // Any other clicked view is the equalizer button, the only other view given this
            // listener.
            ActivityEqualizer.start(activity, null);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are written; setProgress from refresh reports fromUser false, so it does not
        // echo back into the manager.
        if (fromUser) {
            // Progress 30 of max 100 is stored as 0.3.
            EqualizerManager.getInstance().setBoostValue((float) progress / seekBar.getMax(), true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
