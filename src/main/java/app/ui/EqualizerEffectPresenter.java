/*
 * Holds the switch and reverb row and redraws them from EqualizerManager on each EffectGroupEvent.
 * Clicks go straight to the manager or to a new EffectMenuController. The ViewTapDetector is built
 * here, given the watched views and the switch, and exposed through getTapDetector.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.SelectBox;

import app.equalizer.ui.EffectMenuController;
import audio.mp3player.music.player.R;
import equalizer.EqualizerManager;
import event.EffectGroupEvent;

/**
 * The equalizer screen's effect switches: the equalizer's on/off box, and the reverb row that
 * opens EffectMenuController's reverb presets. While the box is off, its ViewTapDetector answers
 * a tap on the bands, the boost or the knobs with a hint at the box. In landscape the four knobs
 * stand in one row, in portrait in two.
 */
public class EqualizerEffectPresenter implements View.OnClickListener {

    private final ActivityEqualizer activity;
    private final SelectBox equalizerSwitch;
    private final TextView reverbText;
    private final LinearLayout knobs;
    private final ViewTapDetector tapDetector;

    public EqualizerEffectPresenter(ActivityEqualizer activity) {
        this.activity = activity;
        equalizerSwitch = activity.findViewById(R.id.equalizer_switch);
        equalizerSwitch.setOnClickListener(this);
        reverbText = activity.findViewById(R.id.equalizer_reverb);
        reverbText.setOnClickListener(this);
        knobs = activity.findViewById(R.id.equalizer_knobs);
        tapDetector = new ViewTapDetector(activity);
        tapDetector.addViews(activity.findViewById(R.id.equalizer_bands), activity.findViewById(R.id.equalizer_boost_row), knobs, reverbText);
        // The detector points at the same switch this presenter redraws.
        tapDetector.setSelectBox(equalizerSwitch);
    }

    public ViewTapDetector getTapDetector() {
        return tapDetector;
    }

    public void setLandscape(boolean landscape) {
        knobs.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    public void onEffectGroupChanged(EffectGroupEvent event) {
        EqualizerManager manager = EqualizerManager.getInstance();
        equalizerSwitch.setSelected(manager.isEnabled());
        // The reverb row takes no taps while the equalizer is off.
        reverbText.setEnabled(manager.isEnabled());
        String[] presets = activity.getResources().getStringArray(R.array.video_equize_reverb);
        // getReverbPreset is used as an index into video_equize_reverb, so it must stay below that
        // array's length.
        reverbText.setText(activity.getString(R.string.equalizer_reverb_preset, presets[manager.getReverbPreset()]));
    }

    @Override
    public void onClick(View view) {
        if (view == equalizerSwitch) {
            // Writes the opposite of the shown state; the box itself changes on the next
            // onEffectGroupChanged.
            EqualizerManager.getInstance().setEqualizerEnabled(!equalizerSwitch.isSelected(), true);
        } else {
            // A new controller per tap, bound to this activity.
            new EffectMenuController(activity).showReverbDialog();
        }
    }
}
