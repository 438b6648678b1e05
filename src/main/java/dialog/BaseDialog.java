/*
 * A confirm/cancel dialog whose title, message, OK text and optional extra checkbox row are filled
 * in by a DialogBinding chosen from an integer mode. The mode travels in the argument Bundle,
 * while a MusicDeleteTask is parked in PrefUtil under a fixed key. onCreateView reads that key
 * back, and onSaveInstanceState puts it back so a recreated dialog can read it again. The binding
 * gets bind once every view is looked up, onConfirm when OK is tapped, and unbind in
 * onDestroyView. The setters use views assigned in onCreateView, so they only work after it has
 * run.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import base.BaseDialog2;

import binding.DialogBinding;
import task.MusicDeleteTask;

import util.ColorStateUtil;
import util.PrefUtil;

import skin.SkinConfig;

public class BaseDialog extends BaseDialog2 implements View.OnClickListener {
    private AppCompatImageView deleteSelect;
    private View extraLayout;
    private TextView messageView;
    private TextView okButton;
    /**
     * Assigned only in onCreateView when arguments exist. The OK branch of onClick uses it
     * unchecked, relying on onCreateView having dismissed the dialog when no binding was created.
     */
    private DialogBinding callback;
    private View rootView;
    private TextView titleView;
    /**
     * Kept so onSaveInstanceState can store it again under the same key that onCreateView reads.
     */
    private MusicDeleteTask data;

    public static BaseDialog newInstance(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        BaseDialog dialog = new BaseDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The data goes to PrefUtil, not into the Bundle; only the mode is an argument.
     */
    public static BaseDialog newInstanceWithData(int mode, MusicDeleteTask data) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        // With null data the PrefUtil key is left as it was, and onCreateView reads whatever it
        // holds.
        if (data != null) {
            PrefUtil.put("BaseDialogBinding_DATA", data);
        }
        BaseDialog d = new BaseDialog();
        d.setArguments(args);
        return d;
    }

    @Override
    public boolean applySkin(SkinConfig skinManager, Object tag, View root) {
        // Each tag handled here returns true so the caller treats the view as skinned; unknown
        // tags fall through to the superclass.
        if ("dialogMessage".equals(tag)) {
            if (root instanceof TextView) {
                ((TextView) root).setTextColor(skinManager.getSecondaryTextColor());
            } else if (root instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) root, ColorStateList.valueOf(skinManager.getSecondaryTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (root instanceof ImageView) {
                // The tint is a state list built from two skin colours, so it follows the selected
                // state that onClick toggles on the extra row.
                ImageViewCompat.setImageTintList((ImageView) root, ColorStateUtil.createSelectedStateList(skinManager.getSecondaryTextColor(), skinManager.getSecondaryColor()));
            }
            return true;
        } else {
            return super.applySkin(skinManager, tag, root);
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            this.callback.onConfirm(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            // Tapping anywhere on the extra row toggles the checkbox; bindings read the result
            // through getDeleteSelect.
            this.deleteSelect.setSelected(!this.deleteSelect.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.dialog_common, null);
        this.titleView = this.rootView.findViewById(R.id.dialog_title);
        this.messageView = this.rootView.findViewById(R.id.dialog_message);
        this.extraLayout = this.rootView.findViewById(R.id.dialog_commen_extra_layout);
        this.deleteSelect = this.rootView.findViewById(R.id.dialog_commen_delete_select);
        // Hidden until a binding calls setExtraVisible(true).
        this.extraLayout.setVisibility(View.GONE);
        this.extraLayout.setOnClickListener(this);
        this.okButton = this.rootView.findViewById(R.id.dialog_button_ok);
        this.okButton.setOnClickListener(this);
        this.rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle b = getArguments();
        if (b != null) {
            // Read on every creation, including recreation, which is why onSaveInstanceState
            // writes the value back.
            this.data = (MusicDeleteTask) PrefUtil.get("BaseDialogBinding_DATA", true);
            this.callback = DialogBinding.create(b.getInt("mode"), this.data);
        }
        if (this.callback != null) {
            // Called only after all views and listeners are in place, so the binding can use the
            // setters below.
            this.callback.bind(this);
        } else {
            // With no arguments or no binding for the mode, the dialog closes rather than showing
            // empty views.
            dismiss();
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        if (this.callback != null) {
            // Unbind runs before the superclass tears down the view.
            this.callback.unbind(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.data != null) {
            // Restores the PrefUtil entry so the next onCreateView, after recreation, finds the
            // same task.
            PrefUtil.put("BaseDialogBinding_DATA", this.data);
        }
    }

    public AppCompatImageView getDeleteSelect() {
        return this.deleteSelect;
    }

    /**
     * Resolves through the host activity's resources; like the other setters it needs onCreateView
     * to have assigned the views.
     */
    public void setMessageRes(int resId) {
        setMessage(activity.getString(resId));
    }

    public void setMessage(CharSequence message) {
        this.messageView.setText(message);
    }

    public void setOkTextRes(int okTextRes) {
        setOkText(activity.getString(okTextRes));
    }

    public void setOkText(String text) {
        this.okButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        this.extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleRes(int titleRes) {
        setTitle(activity.getString(titleRes));
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
