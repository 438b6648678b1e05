/*
 * Lets the user set two replay-gain preamp levels, labelled with-tag and without-tag, each on a
 * seek bar spanning -15 to +15 dB. onCreateView maps the stored settings onto the bars with
 * MathUtils.normalize, and onProgressChanged shows each value as text. OK converts both bars back
 * with interpolate, saves them together in AppSettings and asks MusicPlayer to update its
 * replay-gain handler. Cancel closes without saving, and reset only moves the bars.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import base.BaseDialog2;

import com.prisario.music.view.SeekBar;

import effect.ReplayGainHandler;

import helper.AppSettings;

import java.util.HashMap;
import java.util.Map;

import math.MathUtils;

import player.MusicPlayer;

import skin.SkinConfig;

import util.DrawableUtil;

public class ReplayGainPreampDialog extends BaseDialog2 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView withTagText, withoutTagText;
    private SeekBar withTagSeek, withoutTagSeek;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    /**
     * Callback handed to MusicPlayer.updateReplayGain. It returns true when either handler update
     * method reports a change.
     */
    private static boolean isChanged(float withTag, float withoutTag, ReplayGainHandler handler) {
        // Both values are always applied, even if the first one already reports a change.
        boolean withTagChanged = handler.updatePreampWithTag(withTag);
        boolean withoutTagChanged = handler.updatePreampWithoutTag(withoutTag);
        return withTagChanged || withoutTagChanged;
    }


    /**
     * Turns the bar's fraction of its max into decibels within -15..15. It uses the same mapping
     * as the label in onProgressChanged but skips the rounding, so the saved value can carry more
     * decimals than the text showed.
     */
    private float convertValue(SeekBar seek) {
        return MathUtils.interpolate(-15, 15, (float) seek.getProgress() / seek.getMax());
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Skins only views with this tag; the tag is still claimed with true even when the view is
        // not a SeekBar.
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(skinConfig.getSecondaryColor());
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(skinConfig.getBorderColor(), skinConfig.getSecondaryColor(), 4));
            }
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Rounded to one decimal for display. A value of 3.14 gives round(31.4) = 31, shown as
        // "+3.1dB". A value of -2 shows "-2.0dB", and exactly zero gets no sign: "0.0dB".
        float num = Math.round(MathUtils.interpolate(-15, 15, (float) progress / seekBar.getMax()) * 10) / 10f;
        String text = (num > 0 ? "+" : "") + num + "dB";
        if (seekBar == withTagSeek) {
            withTagText.setText(text);
        } else if (seekBar == withoutTagSeek) {
            withoutTagText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            float withTagValue = convertValue(withTagSeek);
            float withoutTagValue = convertValue(withoutTagSeek);
            Map<String, Object> keyValues = new HashMap<>();
            keyValues.put("preamp_with_tag", withTagValue);
            keyValues.put("preamp_without_tag", withoutTagValue);
            // Both keys go into one putAll call so the pair is written together.
            AppSettings.getInstance().putAll(keyValues);
            MusicPlayer.getInstance().updateReplayGain(handler -> isChanged(withTagValue, withoutTagValue, handler));
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Half the max is the midpoint of the range, which maps to 0 dB only while the range
            // stays symmetric. Reset saves nothing; OK is still needed.
            withTagSeek.setProgress(withTagSeek.getMax() / 2);
            withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);

        withTagText = view.findViewById(R.id.with_tag_text);
        withoutTagText = view.findViewById(R.id.without_tag_text);
        withTagSeek = view.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);
        withoutTagSeek = view.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // A missing setting defaults to 0 dB, so the bar starts at its midpoint.
        float withTagValue = MathUtils.normalize(-15, 15, AppSettings.getInstance().getFloat("preamp_with_tag", 0));
        withTagSeek.setProgress((int) (withTagValue * withTagSeek.getMax()), false);
        float withoutTagValue = MathUtils.normalize(-15, 15, AppSettings.getInstance().getFloat("preamp_without_tag", 0));
        withoutTagSeek.setProgress((int) (withoutTagValue * withoutTagSeek.getMax()), false);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }
}
