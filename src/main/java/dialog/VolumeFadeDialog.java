/*
 * Lets the user pick a fade duration from 0 to 12 whole seconds on a seek bar. The value is saved
 * as "fade_duration" in milliseconds, and "gapless_playback" is saved as true only when the
 * duration is zero. The bar is offset by one, so progress 0 and 1 both mean zero seconds. The
 * label and the saved value both use progress minus one, floored at zero. Nothing is saved until
 * confirm is pressed, and the new duration is then passed to MusicPlayer.
 */
package dialog;

import base.BaseDialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.view.SeekBar;

import helper.AppSettings;
import player.MusicPlayer;
import util.DrawableUtil;
import skin.SkinConfig;

public class VolumeFadeDialog extends BaseDialog2 implements android.view.View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView fadeText;
    private String unitText;

    public static VolumeFadeDialog newInstance() {
        return new VolumeFadeDialog();
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object skinTag, View view) {
        if ("dialogSeekBar".equals(skinTag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(skinConfig.getSecondaryColor());
                seekBar.setProgressDrawable(DrawableUtil.createProgressDrawable(skinConfig.getBorderColor(), skinConfig.getSecondaryColor(), 4));
            }
            // Returns true for this tag even when the view is not a SeekBar, so the base class
            // never styles it.
            return true;
        }
        return super.applySkin(skinConfig, skinTag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_volume_fade_duration, null);
        fadeText = rootView.findViewById(R.id.fade_duration_text);
        unitText = activity.getString(R.string.seconds);
        // Gapless playback overrides the stored duration and shows zero. Otherwise the default of
        // 3000 ms becomes 3 seconds.
        int fadeDuration = AppSettings.getInstance().getBoolean("gapless_playback", true) ? 0 : AppSettings.getInstance().getInt("fade_duration", 3000) / 1000;
        seekBar = rootView.findViewById(R.id.fade_duration_seek);
        // A max of 13 with the one-step offset allows 0 to 12 seconds.
        seekBar.setMax(13);
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is already attached, so setting progress fills in the label. For example, 3
        // seconds becomes progress 4.
        seekBar.setProgress(fadeDuration + 1);
        rootView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm) {
            dismiss();
            {
                // Progress 4 saves 3000 ms and turns gapless playback off. Progress 0 or 1 saves 0
                // and turns it on.
                int fadeDuration = Math.max(0, seekBar.getProgress() - 1) * 1000;
                AppSettings.getInstance().putInt("fade_duration", fadeDuration);
                AppSettings.getInstance().putBoolean("gapless_playback", fadeDuration == 0);
                MusicPlayer.getInstance().setFadeDuration(fadeDuration);
            }
        } else if (v.getId() == R.id.dialog_cancel) {
            dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label uses the same offset and floor as the saved value, so it shows exactly what
        // confirm will save.
        fadeText.setText(Math.max(0, progress - 1) + " " + unitText);
    }
}
