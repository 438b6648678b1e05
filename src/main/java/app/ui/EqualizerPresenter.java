/*
 * Builds one slider row per entry of EqualizerManager.BAND_FREQUENCIES at construction. It then
 * mirrors the manager on each EffectGroupEvent and writes drags back as fractions of the bar's
 * max. Each slider carries its band index as a tag, which is how the one shared listener knows
 * which band to set.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;
import com.prisario.music.view.SeekBar;

import app.equalizer.ui.EffectManager;
import app.equalizer.ui.EffectMenuController;
import audio.mp3player.music.player.R;
import equalizer.EqualizerManager;
import event.EffectGroupEvent;

/**
 * The equalizer screen's band sliders, one per EqualizerManager band with its frequency: they
 * show the current levels, write the user's drags back, and are enabled only while the equalizer
 * is on. The row above them names the current group ("Custom" once a band was moved); a tap on it
 * opens EffectMenuController's rename/delete menu for a stored group.
 */
public class EqualizerPresenter implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private final ActivityEqualizer activity;
    /**
     * Sized from BAND_FREQUENCIES, so getBandValues must return at least that many values.
     */
    private final SeekBar[] bands = new SeekBar[EqualizerManager.BAND_FREQUENCIES.length];
    private final TextView presetText;

    public EqualizerPresenter(ActivityEqualizer activity) {
        this.activity = activity;
        ViewGroup container = activity.findViewById(R.id.equalizer_bands);
        LayoutInflater inflater = activity.getLayoutInflater();
        for (int i = 0; i < bands.length; i++) {
            View row = inflater.inflate(R.layout.equalizer_item_band, container, false);
            int frequency = EqualizerManager.BAND_FREQUENCIES[i];
            ((TextView) row.findViewById(R.id.equalizer_band_text)).setText(frequency < 1000 ? frequency + " Hz" : frequency / 1000f + " kHz");
            bands[i] = row.findViewById(R.id.equalizer_band_seek);
            // The index is read back in onProgressChanged.
            bands[i].setTag(R.id.equalizer_band_seek, i);
            bands[i].setOnSeekBarChangeListener(this);
            container.addView(row);
        }
        presetText = activity.findViewById(R.id.equalizer_preset);
        presetText.setOnClickListener(this);
    }

    public void onEffectGroupChanged(EffectGroupEvent event) {
        EqualizerManager manager = EqualizerManager.getInstance();
        float[] values = manager.getBandValues();
        for (int i = 0; i < bands.length; i++) {
            bands[i].setEnabled(manager.isEnabled());
            // A slider being dragged is not reset, so a refresh during the drag does not pull it
            // back.
            if (!bands[i].isPressed()) {
                bands[i].setProgress(Math.round(values[i] * bands[i].getMax()));
            }
        }
        // With no selected group the row shows the user-defined label.
        presetText.setText(manager.hasSelectedGroup() ? manager.getCurrentGroup().getName() : activity.getString(R.string.video_equize_effect_user_defined));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Progress 75 of max 100 sets the band to 0.75; setProgress from onEffectGroupChanged
            // has fromUser false and is not written back.
            EqualizerManager.getInstance().setBandValue((Integer) seekBar.getTag(R.id.equalizer_band_seek), (float) progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The activity's touch interception is off for the length of the drag and back on at
        // release.
        activity.setTouchInterceptEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.setTouchInterceptEnabled(true);
    }

    @Override
    public void onClick(View view) {
        EffectGroup group = EqualizerManager.getInstance().getCurrentGroup();
        // Only groups with an id above 0 open the menu.
        if (group.getId() > 0) {
            new EffectMenuController(activity).showEffectMenu(EffectManager.getInstance().getCurrentEffect(), true);
        }
    }
}
