/*
 * Opens the dialogs that change stored effect groups from static entry points. Create and rename
 * hand off to EffectMenuController's dialogs; overwrite and delete build a confirm dialog whose
 * positive button does the work. Overwrite writes through MusicDatabase and EqualizerManager,
 * while delete goes through EffectRepository so the current group and the list event are handled
 * in one place.
 */
package equalizer;

import android.app.Activity;
import android.content.DialogInterface;

import com.prisario.music.entity.EffectGroup;

import app.equalizer.ui.EffectMenuController;
import audio.mp3player.music.player.R;
import data.MusicDatabase;
import dialog.DialogManager;
import effects.EffectRepository;
import helper.DialogBuilder;
import util.ToastUtils;

/**
 * The dialogs that store the user's effect groups: create (EffectMenuController's save dialog:
 * the current levels under a new name), overwrite (the current levels into a stored group),
 * rename (EffectMenuController's rename dialog) and delete, each after the user confirms.
 */
public class EffectGroupDialogs extends EffectMenuController {

    /**
     * Instances exist only inside showRenameDialog.
     */
    private EffectGroupDialogs(Activity activity) {
        super(activity);
    }

    public static void showCreateDialog(Activity activity) {
        // A plain EffectMenuController is enough here; its save dialog takes the current levels
        // under a name.
        new EffectMenuController(activity).showSaveEffectDialog();
    }

    public static void showRenameDialog(Activity activity, EffectGroup group) {
        // The group becomes an Effect with the same id, name and levels.
        new EffectGroupDialogs(activity).showRenameDialog(EffectRepository.toEffect(group));
    }

    public static void showOverwriteDialog(final Activity activity, final EffectGroup group) {
        DialogManager.DialogBuilderConfig config = DialogBuilder.createConfig(activity);
        config.title = activity.getString(R.string.video_dlg_save);
        config.message = activity.getString(R.string.equalizer_overwrite_msg, group.getName());
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the store is written.
                dialog.dismiss();
                // The same id replaces the stored group; its name stays and the levels are the
                // ones now in EqualizerManager.
                EffectGroup saved = MusicDatabase.getInstance().saveEffectGroup(
                    new EffectGroup(group.getId(), group.getName(), EqualizerManager.getInstance().getBandValues()));
                // Making it current first stores group_values equal to the levels, so
                // hasSelectedGroup is true again; no event is posted here.
                EqualizerManager.getInstance().setEffectGroup(saved, false);
                // Since the saved group is now current, onGroupEdited keeps its name and posts the
                // single group and list event.
                EqualizerManager.getInstance().onGroupEdited(saved, false);
                ToastUtils.show(activity, R.string.video_equize_save_success);
            }
        };
        DialogManager.show(activity, config);
    }

    public static void showDeleteDialog(final Activity activity, final EffectGroup group) {
        DialogManager.DialogBuilderConfig config = DialogBuilder.createConfig(activity);
        config.title = activity.getString(R.string.video_equalizer_edit_delete);
        config.message = activity.getString(R.string.equalizer_delete_msg, group.getName());
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // If the group was current, removeEffect falls back to the first built-in group.
                EffectRepository.removeEffect(EffectRepository.toEffect(group));
                ToastUtils.show(activity, R.string.video_equalizer_edit_delete_success);
            }
        };
        DialogManager.show(activity, config);
    }
}
