/*
 * Offers to resume the previous playback, with a tick box that sets the resume_play_dialog setting
 * to false. A static flag, set when the content view is built and cleared when it is destroyed,
 * makes show do nothing while an instance has its view, so repeated calls do not stack copies. The
 * dialog closes itself when playback starts. applySkin colours its icon, tick box, message and two
 * rounded buttons by light or dark theme.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import audio.mp3player.music.player.R;

import base.BaseDialog;

import helper.AppSettings;

import player.MusicPlayer;

import skin.SkinConfig;

import util.ColorStateUtil;
import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtil;

public class ResumePlayDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by every instance in the process; it is true from createContentView until
     * onDestroyView.
     */
    public static boolean resumeDialogShown;
    private ImageView selectBox;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected float getHeightRatio() {
        return 0.6f;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Each recognised tag returns true to mark the view handled; unknown tags fall through to
        // super.applySkin.
        if ("dialogResumePlayIcon".equals(tag)) {
            boolean light = skinConfig.isLightTheme();
            ((ImageView) view).setImageResource(light ? R.drawable.ic_dialog_resume_play_w : R.drawable.ic_dialog_resume_play);
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            int color = skinConfig.isLightTheme() ? 0x4d000000 : 0x66ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                // An unselected tick shows the theme grey, and a selected one shows the secondary
                // colour.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectedStateList(color, skinConfig.getSecondaryColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            int color = skinConfig.isLightTheme() ? 0x80000000 : 0x99ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectedStateList(color, skinConfig.getSecondaryColor()));
            }
            return true;

        } else if ("dialogButtonCancel".equals(tag)) {
            int color = skinConfig.isLightTheme() ? 0x1a000000 : 0x1affffff;
            int background = skinConfig.isLightTheme() ? 0x0d000000 : 0x33ffffff;
            // Both buttons use the same 48dp corner radius, converted to pixels for this view's
            // density.
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            int textColor = skinConfig.isLightTheme() ? 0x8a000000 : 0xffffffff;
            ViewUtil.setBackground(view, DrawableUtil.createRoundRectSelector(background, color, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 48);
            ViewUtil.setBackground(view, DrawableUtil.createRoundRectSelector(skinConfig.getSecondaryColor(), 0x1affffff, radius));
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // Any start of playback closes the prompt. The state-loss variant lets this happen even
        // after the host has saved its state.
        if (playing) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
            // On either button the setting is written after dismiss and only when the box is
            // ticked, so cancelling with the box ticked still stores false.
            if (selectBox.isSelected()) {
                AppSettings.getInstance().putBoolean("resume_play_dialog", false);
            }
        } else if (id == R.id.dialog_button_ok) {
            dismiss();
            if (selectBox.isSelected()) {
                AppSettings.getInstance().putBoolean("resume_play_dialog", false);
            }
            MusicPlayer.getInstance().resumePlayback();
        } else if (id == R.id.dialog_extra_layout) {
            // The whole extra row is the tap target; the box only mirrors the selected state.
            selectBox.setSelected(!selectBox.isSelected());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown, so a later show can go ahead once this view is gone.
        resumeDialogShown = false;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (!resumeDialogShown) {
            super.show(fragmentManager, tag);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        selectBox = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        resumeDialogShown = true;
        return view;
    }
}
