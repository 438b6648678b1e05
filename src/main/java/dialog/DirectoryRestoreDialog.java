/*
 * Shows a dialog for one track passed in as a parcelable argument and offers to restore it, and
 * also to delete it when its status is anything other than 1. The track's status picks both the
 * message text and the restore path. Status other than 1 rewrites the track's own status in the
 * database. Status 1 clears the hidden flag on its parent folder instead. Restoring runs on a
 * background executor and then asks the player to refresh its music list. Deleting closes this
 * dialog and opens a confirmation dialog that carries a delete task.
 */
package dialog;

import base.BaseDialog2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import task.MusicDeleteTask;
import helper.MusicSetProvider;
import data.MusicDatabase;
import player.MusicPlayer;
import util.DensityUtil;
import util.DrawableUtil;
import util.FolderUtils;
import util.ViewUtil;
import executor.ThreadExecutors;
import skin.SkinConfig;

import java.io.File;

public class DirectoryRestoreDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView, so it is null until the view has been created.
     */
    private Music music;
    // Guards against handling more than one delete/restore action
    private boolean actionTaken;

    /**
     * The track travels in the fragment arguments under the key "Music", which onCreateView reads
     * back with the same key.
     */
    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        music = getArguments().getParcelable("Music");
        View view = inflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(new File(music.getPath()).getName());
        TextView textView = view.findViewById(R.id.dialog_message);
        // Status 1 hides the delete button and shows the hidden-folder message, which leaves
        // restore and close as the only actions. Any other status wires up delete as well.
        if (music.getStatus() != 1) {
            textView.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            textView.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        // A true return tells the skin system this tag is handled, and unmatched tags fall through
        // to the base dialog.
        if ("directoryButton".equals(tag)) {
            // With a 48dp radius the button is drawn as a pill, and a translucent white overlay
            // marks the pressed state.
            int radius = DensityUtil.dp2px(view.getContext(), 48.0F);
            ViewUtil.setBackground(view, DrawableUtil.createRoundRectSelector(config.getSecondaryColor(), 0x22ffffff, radius));
            return true;
        } else if ("dialogClose".equals(tag)) {
            // The close icon is tinted half-transparent black on light themes and half-transparent
            // white on dark ones.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(config.isLightTheme() ? 0x80000000 : 0x80ffffff));
            ViewUtil.setBackground(view, DrawableUtil.createSelector(0, config.getBorderColor()));
            return true;
        }
        return super.applySkin(config, tag, view);
    }

    private void showDeleteConfirm() {
        // The task is built with the default music set from MusicSetProvider, and the confirmation
        // dialog receives it as its data.
        MusicDeleteTask task = new MusicDeleteTask().setMusic(music).setMusicSet(MusicSetProvider.getDefaultSet(activity));
        BaseDialog dialog = BaseDialog.newInstanceWithData(1, task);
        // This uses the host activity's fragment manager because the calling dialog has just been
        // dismissed.
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    private void restoreMusic() {
        ThreadExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The status is checked again on the worker thread and takes the same branch that
                // onCreateView chose for the message.
                if (music.getStatus() != 1) {
                    music.setStatus(1);
                    // Setting status to 1 and resetting the status time to zero happens before the
                    // database write, so the stored row gets both values.
                    music.setStatusTime(0L);
                    MusicDatabase.getInstance().updateHidden(music, false);
                } else {
                    // A temporary set holds only the parent folder path, which is all
                    // setFolderHidden is given here.
                    MusicSet set = new MusicSet(-14);
                    set.setPath(FolderUtils.getParentPath(music.getPath()));
                    MusicDatabase.getInstance().setFolderHidden(set, false);
                }
                // The list refresh runs after either database write, so listeners see the restored
                // track or folder.
                MusicPlayer.getInstance().notifyMusicListChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Delete and restore share the actionTaken flag, so once either has run, any later delete
        // or restore click is ignored. Close carries no such guard.
        if (v.getId() == R.id.dialog_directory_delete) {
            if (actionTaken) {
                return;
            }
            actionTaken = true;
            dismiss();
            showDeleteConfirm();
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (actionTaken) {
                return;
            }
            actionTaken = true;
            dismiss();
            restoreMusic();
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }
}
