/*
 * A two-choice lyric feedback dialog. Tapping either choice only dismisses the dialog and shows a
 * success toast, and applySkin styles the choices as rounded, theme-tinted items.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import base.BaseContentDialog;

import util.DensityUtil;
import util.DrawableUtil;
import util.ToastUtils;
import util.ViewUtil;

import skin.SkinConfig;

public class LyricFeedbackDialog extends BaseContentDialog implements View.OnClickListener {
    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(config.getTextColor());
                int radius = DensityUtil.dp2px(view.getContext(), 2.0f);
                // Uses a 2dp corner radius and a faint black overlay on light themes or a faint
                // white one on dark themes, with the skin's border colour as the other selector
                // colour.
                ViewUtil.setBackground(view,
                        DrawableUtil.createRoundRectSelector(config.isLightTheme() ? 0x0d000000 : 0x0dffffff, config.getBorderColor(), radius));
            }
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    @Override
    public void onClick(View view) {
        // The toast uses the clicked view's context, so it doesn't depend on the dialog still
        // being attached.
        dismiss();
        ToastUtils.show(view.getContext(), R.string.lyric_feedback_succeed);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        contentView.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        contentView.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return contentView;
    }
}
