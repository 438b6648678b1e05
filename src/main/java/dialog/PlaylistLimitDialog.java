/*
 * Lets the user pick a playlist limit option from rows in a container, each row's first child
 * showing whether it is selected. Clicking a row selects only that row, and OK saves the selected
 * index through PlaylistLimitManager with -1 as the limit, except for index 7, whose limit is read
 * from the text field and must be positive. Focusing the text field selects its parent row, so
 * typing a number also chooses that option.
 */
package dialog;

import base.BaseDialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import audio.mp3player.music.player.R;

import data.PlaylistLimitManager;
import util.EditTextHelper;
import util.KeyboardUtils;
import util.MusicUtils;
import util.ToastUtils;

import skin.SkinConfig;

public class PlaylistLimitDialog extends BaseDialog2 implements View.OnClickListener {
    private ViewGroup container;
    private EditText editText;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the first row whose indicator is selected; if none is, it falls back to index 4.
     */
    private int findSelectedIndex() {
        for (int index = 0; index < container.getChildCount(); index++) {
            ViewGroup group = (ViewGroup) container.getChildAt(index);
            if (group.getChildAt(0).isSelected()) {
                return index;
            }
        }
        return 4;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextHelper.setColors(editText, skinConfig.getTextColor(), skinConfig.getSecondaryColor());
            // The hint is black or white at alpha 0x4d, depending on whether the theme is light.
            editText.setHintTextColor(skinConfig.isLightTheme() ? 0x4d000000 : 0x4dffffff);
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.dialog_button_cancel == id) {
        } else if (R.id.dialog_button_ok == id) {
            int selectedIndex = findSelectedIndex();
            // Every preset row saves -1 as its limit; only index 7 reads the field.
            if (selectedIndex != 7) {
                PlaylistLimitManager.setLimit(selectedIndex, -1);
            } else {
                int limit = MusicUtils.parseInt(EditTextHelper.getText(editText, true), 10, -1);
                // Any result of zero or less shows input_error and keeps the dialog open, so
                // nothing is saved.
                if (limit <= 0) {
                    ToastUtils.show(activity, R.string.input_error);
                    return;
                }
                PlaylistLimitManager.setLimit(selectedIndex, limit);
            }
        } else {
            // Any other click comes from a row: each indicator is set to whether its row is the
            // clicked view, and the dialog stays open.
            for (int index = 0; index < container.getChildCount(); index++) {
                ViewGroup child = (ViewGroup) container.getChildAt(index);
                child.getChildAt(0).setSelected(v == child);
            }
            return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_playlist_limit, null);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        this.container = rootView.findViewById(R.id.playlist_limit_container);
        // Restores the saved selection and routes every row click to onClick.
        int selectedIndex = PlaylistLimitManager.getSelectedIndex();
        for (int index = 0; index < this.container.getChildCount(); index++) {
            ViewGroup child = (ViewGroup) this.container.getChildAt(index);
            child.getChildAt(0).setSelected(index == selectedIndex);
            child.setOnClickListener(this);
        }
        editText = rootView.findViewById(R.id.playlist_limit_edittext);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Treats a focus gain as a click on the field's parent; this works only while
                    // that parent is one of the container's rows, because onClick compares the
                    // view with them.
                    onClick((View) editText.getParent());
                }
            }
        });
        int customLimit = PlaylistLimitManager.getCustomLimit();
        // A saved custom limit is filled in only when it is positive; otherwise the field stays
        // empty.
        if (customLimit > 0) {
            editText.setText(String.valueOf(customLimit));
        }
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtils.hideKeyboard(editText, activity);
    }
}
