/*
 * Shows two seek bars that change playback speed and pitch through EqualizerManager's tempo
 * effect. The effect stores each value as a fraction from 0 to 1, and the seek bar's progress
 * divided by its max gives that fraction. User drags and the reset buttons enable the tempo effect
 * and pass both fractions to setTempo, keeping the one that did not change. The labels turn those
 * fractions into readable values: pitch becomes -12 to +12, and speed becomes a multiplier.
 */
package dialog;

import base.BaseDialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.TempoEffect;
import com.prisario.music.view.SeekBar;

import math.MathUtils;
import equalizer.EqualizerManager;
import skin.SkinConfig;

public class TempoDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private TextView speedText;
    private TextView pitchText;
    private SeekBar speedSeek;
    private SeekBar pitchSeek;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object skinTag, View view) {
        if ("seekBar".equals(skinTag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(skinConfig.getSecondaryColor());
            return true;
        }
        return super.applySkin(skinConfig, skinTag, view);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_tempo, null);
        speedText = rootView.findViewById(R.id.popup_text_speed);
        pitchText = rootView.findViewById(R.id.popup_text_pitch);

        // prepareTempo must run before getTempoEffect so that the bars start from the stored
        // effect.
        EqualizerManager.getInstance().prepareTempo(activity);
        TempoEffect tempoEffect = EqualizerManager.getInstance().getTempoEffect();

        pitchSeek = rootView.findViewById(R.id.popup_seek_pitch);
        pitchSeek.setMax(24);
        pitchSeek.setOnSeekBarChangeListener(this);
        // The listener is set before the progress, so this call fires onProgressChanged with
        // fromUser false. That fills the label without changing the tempo.
        pitchSeek.setProgress((int) (tempoEffect.getPitch() * pitchSeek.getMax()));

        speedSeek = rootView.findViewById(R.id.popup_seek_speed);
        speedSeek.setMax(20);
        speedSeek.setOnSeekBarChangeListener(this);
        speedSeek.setProgress((int) (tempoEffect.getSpeed() * speedSeek.getMax()));

        rootView.findViewById(R.id.popup_refresh_pitch).setOnClickListener(this);
        rootView.findViewById(R.id.popup_refresh_speed).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        updateFromTouch(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateFromTouch(true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 18 of 24 gives 0.75, and this fraction is what the effect receives.
        float value = progress * 1.0f / seekBar.getMax();
        if (seekBar.getId() == R.id.popup_seek_pitch) {
            if (fromUser) {
                TempoEffect tempoEffect = EqualizerManager.getInstance().getTempoEffect();
                EqualizerManager.getInstance().setTempoEnabled(true);
                // Pitch changes keep the current speed fraction, and speed changes below keep the
                // current pitch fraction.
                EqualizerManager.getInstance().setTempo(activity, tempoEffect.getSpeed(), value);
            }
            // The label spreads the fraction over 24 steps centred on zero. Progress 6 gives 0.25,
            // and 0.25 times 24 minus 12 gives -6.
            int pitch = (int) (value * 24 - 12);
            pitchText.setText(activity.getString(R.string.equalizer_pitch) + ":" + pitch);
        } else {
            if (fromUser) {
                TempoEffect tempoEffect = EqualizerManager.getInstance().getTempoEffect();
                EqualizerManager.getInstance().setTempoEnabled(true);
                // The raw fraction is passed before the display mapping below changes value. The
                // multiplier is only used for the label.
                EqualizerManager.getInstance().setTempo(activity, value, tempoEffect.getPitch());
            }
            // Lower half of the bar maps to 0.5x..1x, upper half to 1x..2x
            if (value <= 0.5f) {
                value = MathUtils.interpolate(0.5f, 1.0f, value * 2);
            } else {
                // Progress 15 of 20 gives 0.75, which doubles to 1.5x, and the top of the bar
                // gives 2x.
                value *= 2;
            }
            int speedInt;
            // Below 1x the label rounds to two decimals. From 1x up it rounds to one decimal, so
            // 1.5 shows as "1.5".
            if (value < 1) {
                speedInt = Math.round(value * 100);
                value = speedInt / 100f;
            } else {
                speedInt = Math.round(value * 10);
                value = speedInt / 10f;
            }
            speedText.setText(activity.getString(R.string.equalizer_speed) + ":" + value + "x");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_refresh_speed: {
                TempoEffect tempoEffect = EqualizerManager.getInstance().getTempoEffect();
                EqualizerManager.getInstance().setTempoEnabled(true);
                // Resetting stores a fraction of 0.5 and moves the bar to its midpoint, 10 of 20.
                // onProgressChanged then shows 1.0x.
                EqualizerManager.getInstance().setTempo(activity, 0.5f, tempoEffect.getPitch());
                speedSeek.setProgress(speedSeek.getMax() / 2);
                break;
            }
            case R.id.popup_refresh_pitch: {
                TempoEffect tempoEffect = EqualizerManager.getInstance().getTempoEffect();
                EqualizerManager.getInstance().setTempoEnabled(true);
                // The pitch reset stores 0.5 and moves the bar to 12 of 24, which the label shows
                // as 0.
                EqualizerManager.getInstance().setTempo(activity, tempoEffect.getSpeed(), 0.5f);
                pitchSeek.setProgress(pitchSeek.getMax() / 2);
                break;
            }
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }
}
