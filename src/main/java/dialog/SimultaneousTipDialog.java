/*
 * Shows a tip about simultaneous playback with a single OK button that closes it. The message
 * depends on a device check, and the square ratio of the title image follows the orientation.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import base.BaseDialog2;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareUtils;

import skin.SkinConfig;

import util.DensityUtil;
import util.DeviceUtils;
import util.DrawableUtil;
import util.ViewUtil;

public class SimultaneousTipDialog extends BaseDialog2 implements View.OnClickListener {

    private SquareImageView titleImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 4);
            ViewUtil.setBackground(view, DrawableUtil.createRoundRectSelector(skinConfig.getSecondaryColor(), 0x1affffff, radius));
            return true;
        } else if ("dialogImage".equals(tag)) {
            view.setBackgroundColor(skinConfig.getSecondaryColor());
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        // titleImage stays null until onCreateView finds it, so orientation calls before then are
        // ignored.
        if (titleImage != null) {
            // Uses a ratio of 0.24 in landscape and 0.3 otherwise, taken from the inherited
            // landscape field.
            titleImage.setSquare(SquareUtils.createSquare(0, this.landscape ? 0.24f : 0.3f));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is given this listener.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        titleImage = view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String msg;
        // Supported devices get two numbered messages on separate lines; other devices get only
        // the second, unnumbered.
        if (DeviceUtils.isSupported()) {
            msg = "1、" + activity.getString(R.string.simultaneous_play_dialog_msg_1) + '\n'
                    + "2、" + activity.getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        }
        TextView msgView = view.findViewById(R.id.dialog_message);
        msgView.setText(msg);

        // Applies the ratio once now that titleImage is set, since no orientation change may
        // follow.
        onOrientationChanged(landscape);
        return view;
    }
}
