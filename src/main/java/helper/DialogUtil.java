/*
 * Static entry points that screens call at set moments. Apart from the one player reference below,
 * the state they rely on lives in AppSettings flags and the MusicPlayer instance, so calls may
 * come in any order and repeat freely.
 */
package helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import audio.mp3player.music.player.R;

import dialog.DialogManager;
import dialog.ResumePlayDialog;
import dialog.SimultaneousTipDialog;

import player.MusicPlayer;

import utils.PermissionUtils;

/**
 * Dialogs and prompts the screens open at fixed moments. showIfNeeded offers ResumePlayDialog once
 * per player (so once per process), while the queue restored from the last run has not been played
 * and the user has not turned the offer off; showPromptIfNeeded shows SimultaneousTipDialog on the
 * first visit of the equalizer. showMusicPanel is the hook of the maker's promotion panel, which
 * this build does not include, so it shows nothing.
 */
public class DialogUtil {

    /**
     * The player the resume offer was last made for; a new MusicPlayer instance differs from it,
     * so the offer can be made once more.
     */
    private static MusicPlayer resumeOfferedBy;

    public static void showIfNeeded(FragmentActivity activity) {
        if (resumeOfferedBy == MusicPlayer.getInstance() || !AppSettings.getInstance().getBoolean("resume_play_dialog", true)
                || !MusicPlayer.getInstance().isRestoredQueueWaiting()) {
            return;
        }
        // Recorded before showing, so a second call while the dialog is up does not add another.
        resumeOfferedBy = MusicPlayer.getInstance();
        ResumePlayDialog.newInstance().show(activity.getSupportFragmentManager(), null);
    }

    public static void showPromptIfNeeded(FragmentActivity activity, boolean force) {
        if (force || !AppSettings.getInstance().getBoolean("simultaneous_tip_shown", false)) {
            // The flag is written before the dialog opens, so it counts as shown even if the user
            // leaves at once; force shows it again without changing that.
            AppSettings.getInstance().putBoolean("simultaneous_tip_shown", true);
            SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void showMusicPanel(Context context, boolean show) {
    }

    /**
     * Runs action at once when the music may be read. Otherwise, if request is true, asks for the
     * permission; the user then repeats the action.
     */
    public static void runWithPermission(Activity activity, boolean request, Runnable action) {
        if (PermissionUtils.isAllowed()) {
            action.run();
        } else if (request) {
            // On API 33 and later the audio-only permission is requested, earlier the broad
            // storage one; the answer arrives in the activity's onRequestPermissionsResult under
            // request code 1.
            String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.READ_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        }
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Needed because the context may not be an activity, and starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showExitDialog(Activity activity, final Runnable onConfirm) {
        final DialogManager.DialogBuilderConfig config = DialogBuilder.createConfig(activity);
        config.message = activity.getString(R.string.dialogs_exit_message);
        config.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed before onConfirm runs, so the dialog is gone even if the callback
                // finishes the activity.
                dialog.dismiss();
                onConfirm.run();
            }
        };
        DialogManager.show(activity, config);
    }
}
