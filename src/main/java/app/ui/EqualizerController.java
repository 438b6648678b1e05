/*
 * Binds the equalizer screen's two seek bars, four rotary step bars and their four select boxes to
 * the player and equalizer singletons. User movements become a fraction of each control's max and
 * are written to PlayerManager or EqualizerManager. refreshControls reads those stored values back
 * and scales them to each control's range. Toggling a select box enables or disables its paired
 * rotary bar, and while a control is being touched the activity's touch interception is switched
 * off. The constructor needs all ten view ids present in the activity's layout, since each lookup
 * result is used without a null check.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import player.PlayerManager;

import util.LayoutDirectionUtil;

import equalizer.EqualizerManager;

import event.EffectGroupEvent;

/**
 * One instance is the listener for all ten controls, so each callback first works out which view
 * fired it.
 */
public class EqualizerController implements SeekBar.OnSeekBarChangeListener, RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, PlayerManager.PlayerListener {

    /**
     * Owning screen, used for view and dimension lookups and for switching its touch interception.
     */
    private ActivityEqualizer activity;

    private SeekBar volumeSeek;
    private SeekBar boostSeek;
    private RotateStepBar rotateBar;
    private SelectBox rotateBox;
    private RotateStepBar reverseBar;
    private SelectBox reverseBox;
    private RotateStepBar balanceBar;
    private SelectBox balanceBox;
    private RotateStepBar sampleRateBar;
    private SelectBox sampleRateBox;

    public EqualizerController(ActivityEqualizer activity) {
        this.activity = activity;
        volumeSeek = activity.findViewById(R.id.equalizer_seek_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        boostSeek = activity.findViewById(R.id.equalizer_seek_boost);
        boostSeek.setOnSeekBarChangeListener(this);
        rotateBar = activity.findViewById(R.id.equalizer_rotate);
        rotateBar.setOnRotateChangedListener(this);
        rotateBox = activity.findViewById(R.id.equalizer_rotate_box);
        rotateBox.setOnSelectChangedListener(this);
        reverseBar = activity.findViewById(R.id.equalizer_reverse);
        reverseBar.setOnRotateChangedListener(this);
        reverseBox = activity.findViewById(R.id.equalizer_reverse_box);
        reverseBox.setOnSelectChangedListener(this);
        balanceBar = activity.findViewById(R.id.equalizer_balance);
        balanceBar.setOnRotateChangedListener(this);
        balanceBox = activity.findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        sampleRateBar = activity.findViewById(R.id.equalizer_sample_rate);
        sampleRateBar.setOnRotateChangedListener(this);
        sampleRateBox = activity.findViewById(R.id.equalizer_sample_rate_box);
        sampleRateBox.setOnSelectChangedListener(this);
    }

    /**
     * Makes the view a square of the given pixel size by overwriting both dimensions of its
     * existing layout params, so the view must already have layout params.
     */
    private void setViewSize(View view, int size) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;
        lp.height = size;
        view.setLayoutParams(lp);
    }

    @Override
    public void onRotateChanged(RotateStepBar rotate, int step) {
        // The step is cast to float before dividing so the result is not truncated to 0; with a
        // max of 100, step 25 gives 0.25.
        float value = (float) step / rotate.getMax();
        // Rotary bars are matched by reference, and a bar not listed here is ignored.
        if (rotate == rotateBar) {
            EqualizerManager.getInstance().setRotateValue(value);
        } else if (rotate == reverseBar) {
            EqualizerManager.getInstance().setReverseValue(value);
        } else if (rotate == balanceBar) {
            EqualizerManager.getInstance().setBalanceValue(value);
        } else if (rotate == sampleRateBar) {
            EqualizerManager.getInstance().setSampleRateValue(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch interception is off for the length of the drag and is turned back on in
        // onStopTrackingTouch.
        activity.setTouchInterceptEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.setTouchInterceptEnabled(true);
    }

    public void refreshControls(EffectGroupEvent event) {
        // Does nothing unless the event reports an effect change.
        if (!event.isEffectChanged()) {
            return;
        }
        float volume = PlayerManager.getInstance().getVolume();
        // Stored values are fractions; scaling by max and truncating maps a volume of 0.756 on a
        // max of 100 to progress 75.
        volumeSeek.setProgress((int) (volume * volumeSeek.getMax()), true);
        float boost = EqualizerManager.getInstance().getBoostValue();
        boostSeek.setProgress((int) (boost * boostSeek.getMax()), true);
        rotateBar.setProgress((int) (EqualizerManager.getInstance().getRotateValue() * rotateBar.getMax()));
        reverseBar.setProgress((int) (EqualizerManager.getInstance().getReverseValue() * reverseBar.getMax()));
        balanceBar.setProgress((int) (EqualizerManager.getInstance().getBalanceValue() * balanceBar.getMax()));
        sampleRateBar.setProgress((int) (EqualizerManager.getInstance().getSampleRateValue() * sampleRateBar.getMax()));
        // When the equalizer as a whole is disabled, every box is shown unselected whatever each
        // effect's own flag says.
        if (EqualizerManager.getInstance().isEnabled()) {
            rotateBox.setSelected(EqualizerManager.getInstance().isRotateEnabled());
            reverseBox.setSelected(EqualizerManager.getInstance().isReverseEnabled());
            balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
            sampleRateBox.setSelected(EqualizerManager.getInstance().isSampleRateEnabled());
        } else {
            rotateBox.setSelected(false);
            reverseBox.setSelected(false);
            balanceBox.setSelected(false);
            sampleRateBox.setSelected(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written back; changes reported with
        // fromUser false leave the player and equalizer untouched.
        if (fromUser) {
            float value = (float) progress / seekBar.getMax();
            // Seek bars are matched by view id here, whereas the rotary bars are matched by
            // reference.
            if (R.id.equalizer_seek_volume == seekBar.getId()) {
                PlayerManager.getInstance().setVolume(value);
            } else if (R.id.equalizer_seek_boost == seekBar.getId()) {
                EqualizerManager.getInstance().setBoostValue(value, true);
            }
        }
    }

    /**
     * Gives all four rotary bars the same square edge, using the landscape dimension when
     * landscape is true.
     */
    public void applyBarSize(boolean landscape) {
        int barSize = LayoutDirectionUtil.getDimensionPixelSize(activity, landscape ? R.dimen.equalizer_bass_height_land_2 : R.dimen.equalizer_bass_height_2);
        setViewSize(rotateBar, barSize);
        setViewSize(reverseBar, barSize);
        setViewSize(balanceBar, barSize);
        setViewSize(sampleRateBar, barSize);
    }

    @Override
    public void onPlayProgress() {
        // Skips the sync while the volume bar is pressed, so the player's value does not overwrite
        // a drag in progress.
        if (!volumeSeek.isPressed()) {
            float volume = PlayerManager.getInstance().getVolume();
            volumeSeek.setProgress((int) (volume * volumeSeek.getMax()), false);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean selected) {
        // target stays null for an unknown box, and then no bar is enabled or disabled.
        View target = null;
        if (selectBox == rotateBox) {
            // Only user toggles are saved to EqualizerManager, but every toggle, user or not,
            // still enables or disables the paired bar below.
            if (fromUser) {
                EqualizerManager.getInstance().setRotateEnabled(selected);
            }
            target = rotateBar;
        } else if (selectBox == reverseBox) {
            if (fromUser) {
                EqualizerManager.getInstance().setReverseEnabled(selected);
            }
            target = reverseBar;
        } else if (selectBox == balanceBox) {
            if (fromUser) {
                EqualizerManager.getInstance().setBalanceEnabled(selected);
            }
            target = balanceBar;
        } else if (selectBox == sampleRateBox) {
            if (fromUser) {
                EqualizerManager.getInstance().setSampleRateEnabled(selected);
            }
            target = sampleRateBar;
        }
        if (target != null) {
            target.setEnabled(selected);
        }
    }

    @Override
    public void onRotateTouch(RotateStepBar rotate, boolean touch) {
        // Interception is off while a rotary bar is touched and back on when the touch ends, as
        // with the seek bars.
        activity.setTouchInterceptEnabled(!touch);
    }
}
