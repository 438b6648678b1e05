/*
 * Drives the equalizer's dialogs for saving the current effect under a new name, renaming or
 * deleting a stored effect, and picking a reverb preset. Each dialog reads and writes shared state
 * through EffectManager's singleton and persists changes through EffectRepository's static
 * methods. It then reports back through the optional EffectStateListener and EffectEditListener.
 * showEffectMenu leads into either showRenameDialog or a delete, and the save and rename dialogs
 * share the same EditText setup, name check and keyboard handling. A listener has to be set with
 * setListener before a dialog is confirmed for that change to be reported.
 */
package app.equalizer.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import audio.mp3player.music.player.R;

import com.prisario.mediaplayer.equalizer.Effect;

import cache.CacheManager;
import dialog.DialogManager;
import dialog.ListDialog;

import effects.EffectRepository;

import helper.DialogBuilder;
import helper.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import skin.ThemeManager;

import theme.ThemeStyle;

import util.EditTextHelper;
import util.KeyboardUtils;
import util.MusicUtils;
import util.ToastUtils;

public class EffectMenuController {

    /**
     * Used to inflate views, read resources and show toasts and dialogs. The constructor is the
     * only place that assigns it, and every dialog method relies on it.
     */
    private Activity activity;
    private EffectEditListener callback;
    /**
     * Optional, because every notification is guarded by a null check. Leaving it unset only
     * silences the callbacks.
     */
    private EffectStateListener listener;

    private void showToast(int resId) {
        ToastUtils.show(activity, resId);
    }

    /**
     * Suggests a default name made of the user-defined prefix plus the lowest counter that no
     * stored effect already uses. It then saves the current effect under whatever name is
     * confirmed.
     */
    public void showSaveEffectDialog() {
        final Effect effect = EffectManager.getInstance().getCurrentEffect();
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeStyle.editText.applySkin(ThemeManager.getInstance().getCurrentTheme(), "TAG_DIALOG_EDIT_TEXT", editText);
        List<Effect> effects = EffectRepository.getEffects();
        List<String> nameList = new ArrayList<>(effects.size());
        for (Effect stored : effects) {
            nameList.add(stored.getName());
        }
        String prefix = activity.getString(R.string.video_equize_effect_user_defined) + " "; // 用户自定义 1
        // If the stored names include the prefix followed by 1 and by 2 but not by 3, the loop
        // stops at 3 and the field is prefilled with the prefix followed by 3. With no stored
        // effects the first try, 1, is used.
        int count = 1;
        while (nameList.contains(prefix + count)) {  // 循环直到能够取到不重复的名字
            count++;
        }
        editText.setText(prefix + count);
        // Selecting the whole suggested name lets typing replace it in one step.
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, activity);
        EditTextHelper.setMaxLength(editText, 50);
        final DialogManager.DialogBuilderConfig config = DialogBuilder.createConfig(activity);
        config.title = activity.getString(R.string.video_dlg_save);
        config.contentView = editText;
        // Panning keeps the field above the keyboard, and the always-visible state asks for the
        // keyboard as soon as the dialog opens.
        config.style = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextHelper.getText(editText, false);
                int msg = R.string.video_equize_edit_input_error;
                // A blank name skips saving and only shows the input-error toast that msg starts
                // with.
                if (!MusicUtils.isBlank(name)) {
                    String effectName = effect.getName();
                    //暂时改改保存
                    effect.setName(name);
                    // The new name is set on the effect before addEffect, so the repository sees
                    // it. When addEffect returns false, the old name is restored and the toast
                    // reports the name as taken.
                    if (EffectRepository.addEffect(effect)) {
                        dialog.dismiss();
                        effect.setName(name);
                        // Makes the saved effect current with the flag true. The listener then
                        // gets the name read back from EffectManager together with the effect's
                        // id.
                        EffectManager.getInstance().setCurrentEffect(effect, true);
                        if (listener != null) {
                            listener.onEffectNameChanged(EffectManager.getInstance().getCurrentEffect().getName(), effect.getId());
                        }
                        msg = R.string.video_equize_save_success;
                    } else {
                        msg = R.string.name_exist;
                        effect.setName(effectName);
                    }
                }
                showToast(msg);
            }
        };
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the dialog through CacheManager, using the same config it was
                // shown from.
                CacheManager.dismiss(activity, config);
            }
        };
        // Button labels are upper-cased here, but not in the rename dialog.
        config.positiveText = activity.getString(R.string.ok).toUpperCase();
        config.positiveListener = confirm;
        config.negativeText = activity.getString(R.string.cancel).toUpperCase();
        config.negativeListener = cancel;
        // The keyboard is hidden on every dismissal, whether it follows a save, a cancel or
        // anything else.
        config.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        DialogManager.show(activity, config);
    }

    public EffectMenuController(Activity activity) {
        this.activity = activity;
    }

    public void setListener(EffectStateListener listener) {
        this.listener = listener;
    }

    /**
     * Lists the reverb presets from the string array and preselects EffectManager's current reverb
     * index. A tap applies the tapped position as the new index, so positions are indices into
     * that array.
     */
    public void showReverbDialog() {
        final List<String> data = Arrays.asList(activity.getResources().getStringArray(R.array.video_equize_reverb));
        final ListDialog.ListDialogConfig config = DialogFactory.createListConfig(activity);
        config.items = data;
        config.title = activity.getString(R.string.video_equize_reverb_msg);
        config.selectedIndex = EffectManager.getInstance().getReverbIndex();
        config.itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list closes before the reverb is applied, and then the listener is told the
                // new position.
                CacheManager.dismiss(activity, config);
                EffectManager.getInstance().setReverb(position, true);
                if (listener != null) {
                    listener.onReverbChanged(position);
                }
            }
        };
        ListDialog.show(activity, config);
    }

    /**
     * Builds a menu with one or two items: rename is always at position 0, and delete is at
     * position 1 only when deletable is true. Position 1 can therefore only be tapped for
     * deletable effects.
     */
    public void showEffectMenu(final Effect effect, boolean deletable) {
        List<String> data = new ArrayList<>(2);
        data.add(activity.getString(R.string.video_equize_edit_rename)); // Rename
        if (deletable) {
            data.add(activity.getString(R.string.video_equalizer_edit_delete));
        }
        final ListDialog.ListDialogConfig config = DialogFactory.createListConfig(activity);
        config.items = data;
        config.title = activity.getString(R.string.video_equize_edit);
        AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CacheManager.dismiss(activity, config);
                if (position == 0) {  //重命名
                    showRenameDialog(effect);
                } else if (position == 1) {  //删除
                    EffectRepository.removeEffect(effect);
                    showToast(R.string.video_equalizer_edit_delete_success);
                    // Deleting the effect that is active, matched by id, makes the repository's
                    // entry at index 1 current and reports both its name and the effect itself.
                    // Deleting any other effect leaves the current one unchanged.
                    if (EffectManager.getInstance().getCurrentEffect().getId() == effect.getId()) {
                        Effect currentEffect = EffectRepository.getEffectAt(1);
                        EffectManager.getInstance().setCurrentEffect(currentEffect, true);
                        if (listener != null) {
                            listener.onEffectNameChanged(currentEffect.getName(), currentEffect.getId());
                            listener.onEffectChanged(currentEffect);
                        }
                    }
                    // The edit callback fires after every delete, whether or not the current
                    // effect changed.
                    if (callback != null) {
                        callback.onEffectEdited();
                    }
                }
            }
        };
        ThemeManager.getInstance().refresh();
        config.itemListener = itemClick;
        ListDialog.show(activity, config);
    }

    /**
     * Prefills the effect's current name, fully selected, and renames the effect through
     * EffectRepository.renameEffect when the dialog is confirmed.
     */
    protected void showRenameDialog(final Effect target) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeStyle.editText.applySkin(ThemeManager.getInstance().getCurrentTheme(), "TAG_DIALOG_EDIT_TEXT", editText);
        editText.setText(target.getName());
        editText.selectAll();
        KeyboardUtils.showKeyboard(editText, activity);
        EditTextHelper.setMaxLength(editText, 50);
        final DialogManager.DialogBuilderConfig config = DialogBuilder.createConfig(activity);
        config.title = activity.getString(R.string.video_equize_edit_rename);
        config.contentView = editText;
        config.style = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        config.positiveText = activity.getString(R.string.ok);
        config.negativeText = activity.getString(R.string.cancel);
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = EditTextHelper.getText(editText, false);
                int msg = R.string.video_equize_edit_input_error;

                if (!MusicUtils.isBlank(name)) {
                    String effectName = target.getName();
                    // Uses the same set-then-revert pattern as saving: the new name is applied
                    // before renameEffect and restored from effectName if it returns false.
                    target.setName(name);
                    if (EffectRepository.renameEffect(target)) {
                        dialog.dismiss();
                        // Matching is by id, not by reference. The name is also set on the
                        // instance EffectManager holds, before the listener reads it back.
                        if (EffectManager.getInstance().getCurrentEffect().getId() == target.getId()) {
                            EffectManager.getInstance().getCurrentEffect().setName(name);
                            if (listener != null) {
                                listener.onEffectNameChanged(EffectManager.getInstance().getCurrentEffect().getName(), target.getId());
                            }
                        }
                        showToast(R.string.video_equize_edit_rename_success);
                        if (callback != null) {
                            callback.onEffectEdited();
                        }
                        // Returning here skips the trailing toast, because the success toast has
                        // already been shown.
                        return;
                    }else{
                        msg = R.string.name_exist;
                        target.setName(effectName);
                    }
                }
                showToast(msg);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        config.positiveListener = confirmListener;
        config.negativeListener = cancelListener;
        config.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        DialogManager.show(activity, config);
    }

    /**
     * Callbacks to the host screen: an effect switch, a name change together with the effect id,
     * and a reverb change as a position in the reverb array.
     */
    public interface EffectStateListener {
        void onEffectChanged(Effect effect);
        void onEffectNameChanged(String name, int id);
        void onReverbChanged(int position);
    }

    /**
     * Fired after a rename or a delete, so a list of stored effects can refresh.
     */
    public interface EffectEditListener {
        void onEffectEdited();
    }

}
