/*
 * Shows a small menu for one equalizer effect group with the actions edit, rename, delete and
 * cancel. The group arrives as a parcelable argument and is read when the content view is built.
 * Every click first dismisses the menu and then hands the group to the matching helper. Edit
 * selects the group and turns the equalizer on before opening the equalizer screen for that group.
 */
package dialog;

import base.BaseDialog;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EffectGroup;

import helper.DialogBuilder;
import equalizer.EffectGroupDialogs;
import equalizer.EqualizerManager;

public class EffectGroupEditDialog extends BaseDialog implements View.OnClickListener {
    public static EffectGroupEditDialog newInstance(EffectGroup effectGroup) {
        EffectGroupEditDialog dialog = new EffectGroupEditDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("effectGroup", effectGroup);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * This field is set in createContentView from the "effectGroup" argument, and onClick relies
     * on it.
     */
    private EffectGroup effectGroup;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        effectGroup = getArguments().getParcelable("effectGroup");
        View rootView = inflater.inflate(R.layout.dialog_effect_group_edit, null);
        rootView.findViewById(R.id.edit).setOnClickListener(this);
        rootView.findViewById(R.id.rename).setOnClickListener(this);
        rootView.findViewById(R.id.delete).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        // The three action labels are passed to DialogBuilder.adjustTextViews together with the
        // root view.
        DialogBuilder.adjustTextViews(rootView, rootView.findViewById(R.id.text_edit), rootView.findViewById(R.id.text_rename), rootView.findViewById(R.id.text_delete));
        return rootView;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The background is a fixed, fully opaque dark grey and does not follow the skin.
        return new ColorDrawable(0xFF2a2a2a);
    }

    @Override
    public void onClick(View view) {
        // The menu is dismissed for every click, and cancel has no case of its own, so dismissing
        // is all it does. State loss is allowed so the menu can still close after the host has
        // saved its state.
        dismissAllowingStateLoss();
        switch (view.getId()) {
            case R.id.rename:
                EffectGroupDialogs.showRenameDialog(activity, effectGroup);
                break;
            case R.id.delete:
                EffectGroupDialogs.showDeleteDialog(activity, effectGroup);
                break;
            case R.id.edit:
                // The group is selected and the equalizer enabled before the activity starts, so
                // the equalizer screen opens with this group already applied.
                EqualizerManager.getInstance().setEffectGroup(effectGroup, true);
                EqualizerManager.getInstance().setEqualizerEnabled(true, true);
                ActivityEqualizer.start(activity, effectGroup);
                break;
        }
    }
}
