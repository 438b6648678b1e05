/*
 * Lets the user pick a shake sensitivity on a seek bar. Minus, plus and reset buttons nudge it,
 * and a label shows the level counted from 1. The stored level is a fraction of the bar's max.
 * onCreateView scales it up to a progress. OK divides it back down, saves it to AppSettings and
 * ShakeManager, and posts a RefreshEvent. Nothing is saved before OK.
 */
package dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import base.BaseDialog2;

import com.prisario.music.view.SeekBar;

import helper.AppSettings;

import player.ShakeManager;

import skin.SkinConfig;

import util.DrawableUtil;
import util.ViewUtil;

public class ShakeLevelDialog extends BaseDialog2 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar levelSeek;
    private TextView levelText;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * Settings are written before the live ShakeManager and the event, so anything refreshing on
     * RefreshEvent already reads the new level.
     */
    private void saveShakeLevel(float value) {
        AppSettings.getInstance().setShakeLevel(value);
        ShakeManager.getInstance().setShakeLevel(value);
        activity.postEvent(new RefreshEvent());
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinConfig.getSecondaryColor()));
                ViewUtil.setBackground(view, DrawableUtil.createSelector(0, skinConfig.getBorderColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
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
        // The label is one-based: progress 0 shows "1", and progress equal to max shows max + 1.
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_button_ok:
                // With a max of 10 and progress 5, the saved level is 0.5. The cast to float
                // before dividing keeps it from truncating to 0.
                saveShakeLevel((float) (levelSeek.getProgress()) / levelSeek.getMax());
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Half the max, truncated: a max of 9 resets to progress 4.
                levelSeek.setProgress((int) (levelSeek.getMax() * 0.5f), false);
                break;
            case R.id.shake_level_minus:
                // Minus and plus move one step and are clamped to 0..max.
                levelSeek.setProgress(Math.max(0, levelSeek.getProgress() - 1), false);
                break;
            case R.id.shake_level_plus:
                levelSeek.setProgress(Math.min(levelSeek.getMax(), levelSeek.getProgress() + 1), false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);

        levelText = view.findViewById(R.id.shake_level_number);
        levelSeek = view.findViewById(R.id.shake_level_seek);
        levelSeek.setOnSeekBarChangeListener(this);
        float shakeProgress = AppSettings.getInstance().getShakeLevel();
        // Reverses the OK conversion with truncation: a stored 0.55 with max 10 gives progress 5.
        levelSeek.setProgress((int) (shakeProgress * levelSeek.getMax()), false);

        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    /**
     * Carries no data; it is posted through activity.postEvent after a save as a signal to
     * refresh.
     */
    public static class RefreshEvent {
    }
}
