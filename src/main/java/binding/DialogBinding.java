/*
 * Picks, by mode number, a binding that fills a dialog.BaseDialog and then carries out the
 * confirmed action on a MusicDeleteTask's songs or set. The dialog calls bind to set its texts,
 * onConfirm when the user agrees and unbind when it goes away. onConfirm reads the dialog's state,
 * dismisses it, runs execute on BackgroundExecutor, then posts the success toast and
 * MusicPlayer.notifyMusicListChanged back through TaskRunner. The subclasses differ only in their
 * texts and in execute, except RingtoneBinding, which checks the settings grant first.
 */
package binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;
import dialog.BaseDialog;
import helper.MusicSetProvider;
import helper.ShareUtils;
import player.MusicPlayer;
import task.MusicDeleteTask;
import util.TaskRunner;
import util.ToastUtils;

/**
 * What the confirm dialog (dialog.BaseDialog) says and does in one mode: bind gives it its
 * title, message, button text and check row, onConfirm acts on the data. Modes: 1 deletes the
 * songs' files, 2 removes a song from its set (the check row deletes the file too), 3 deletes a
 * set (a playlist, or the files of an album, artist, genre or folder), 4 clears a set or, for
 * -9, the play queue, 6 makes a song the ringtone. Files and the database change on the
 * background executor; then a toast and the player tell the screens.
 */
public abstract class DialogBinding {
    /**
     * Supplies the song, the song list and the set; each mode reads only the parts its subclass
     * uses.
     */
    protected final MusicDeleteTask data;

    DialogBinding(MusicDeleteTask data) {
        this.data = data;
    }

    /**
     * Null (the dialog closes) for a mode no one uses or without data.
     */
    public static DialogBinding create(int mode, MusicDeleteTask data) {
        // Mode 5, and any other mode not listed, also returns null.
        if (data == null) {
            return null;
        }
        switch (mode) {
            case 1:
                return new DeleteBinding(data);
            case 2:
                return new RemoveBinding(data);
            case 3:
                return new DeleteSetBinding(data);
            case 4:
                return new ClearBinding(data);
            case 6:
                return new RingtoneBinding(data);
            default:
                return null;
        }
    }

    public abstract void bind(BaseDialog dialog);

    public void unbind(BaseDialog dialog) {
    }

    /**
     * Runs on the background executor with the check row's state.
     */
    protected abstract void execute(Context context, boolean checked);

    public void onConfirm(BaseDialog dialog) {
        // The values are read from the dialog before dismiss. The application context is used
        // because the background work and the toast can outlive the dialog and its activity.
        final Context context = dialog.getHostActivity().getApplicationContext();
        final boolean checked = dialog.getDeleteSelect().isSelected();
        dialog.dismiss();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(context, checked);
                // The toast and the list refresh are posted only after execute returns, so the
                // screens reload data that has already changed. If execute throws, neither one is
                // shown.
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, R.string.succeed);
                        MusicPlayer.getInstance().notifyMusicListChanged();
                    }
                });
            }
        });
    }

    /**
     * Deletes the files, asks the system to rescan them (which drops their media-store rows),
     * and takes the songs out of the database and the queue.
     */
    static void deleteFiles(Context context, List<Music> musics) {
        String[] paths = new String[musics.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = musics.get(i).getPath();
            // Each file is deleted as its path is collected; a failed delete does not stop the
            // loop, and the steps below still run for that song.
            new File(paths[i]).delete();
        }
        // The MIME types and the callback are null, so the scan is started and not waited for.
        MediaScannerConnection.scanFile(context, paths, null, null);
        // The same list is removed from the database and then from the play queue.
        MusicDatabase.getInstance().deleteMusic(musics);
        MusicPlayer.getInstance().removeMusic(musics);
    }

    private static class DeleteBinding extends DialogBinding {
        DeleteBinding(MusicDeleteTask data) {
            super(data);
        }

        @Override
        public void bind(BaseDialog dialog) {
            dialog.setTitleRes(R.string.delete);
            dialog.setOkTextRes(R.string.delete);
            // For a single song the message names its title; otherwise it gives the size of the
            // list, for example 3 songs.
            if (data.getMusic() != null) {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.actions_delete_music_message, data.getMusic().getTitle()));
            } else {
                dialog.setMessage(dialog.getHostActivity().getString(R.string.actions_delete_musics_message, data.getMusicList().size()));
            }
        }

        @Override
        protected void execute(Context context, boolean checked) {
            deleteFiles(context, data.getMusicList());
        }
    }

    private static class RemoveBinding extends DialogBinding {
        RemoveBinding(MusicDeleteTask data) {
            super(data);
        }

        @Override
        public void bind(BaseDialog dialog) {
            dialog.setTitleRes(R.string.remove);
            dialog.setOkTextRes(R.string.remove);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.actions_remove_message,
                    data.getMusic().getTitle(), MusicSetProvider.getTitle(data.getMusicSet())));
            // Shows the check row, whose state reaches execute as checked.
            dialog.setExtraVisible(true);
        }

        @Override
        protected void execute(Context context, boolean checked) {
            List<Music> musics = new ArrayList<>();
            musics.add(data.getMusic());
            // When checked, the song goes through deleteFiles, so the file, its database rows and
            // its queue entry are removed; when unchecked, it is removed only from this set.
            if (checked) {
                deleteFiles(context, musics);
            } else {
                MusicDatabase.getInstance().removeFromSet(data.getMusicSet(), musics);
            }
        }
    }

    private static class DeleteSetBinding extends DialogBinding {
        DeleteSetBinding(MusicDeleteTask data) {
            super(data);
        }

        @Override
        public void bind(BaseDialog dialog) {
            MusicSet set = data.getMusicSet();
            // Positive ids take the playlist title and message; any other set gets the plain
            // delete title.
            dialog.setTitleRes(set.getId() > 0 ? R.string.list_delete : R.string.delete);
            dialog.setOkTextRes(R.string.delete);
            dialog.setMessage(set.getId() > 0 ? dialog.getHostActivity().getString(R.string.actions_delete_playlist_message, set.getName())
                    : dialog.getHostActivity().getString(R.string.actions_delete_set_message, MusicSetProvider.getTitle(set)));
        }

        @Override
        protected void execute(Context context, boolean checked) {
            // A playlist is removed with deletePlaylist and no file is touched; for any other set
            // the files of its songs are deleted through deleteFiles.
            if (data.getMusicSet().getId() > 0) {
                MusicDatabase.getInstance().deletePlaylist(data.getMusicSet());
            } else {
                deleteFiles(context, data.getMusicList());
            }
        }
    }

    private static class ClearBinding extends DialogBinding {
        ClearBinding(MusicDeleteTask data) {
            super(data);
        }

        @Override
        public void bind(BaseDialog dialog) {
            MusicSet set = data.getMusicSet();
            dialog.setTitleRes(R.string.clear);
            dialog.setOkTextRes(R.string.clear);
            dialog.setMessage(set.getId() == -9 ? dialog.getHostActivity().getString(R.string.actions_clear_queue_message)
                    : dialog.getHostActivity().getString(R.string.actions_clear_message, MusicSetProvider.getTitle(set)));
        }

        @Override
        protected void execute(Context context, boolean checked) {
            // For -9 the play queue is replaced with an empty list and the database is not
            // touched.
            if (data.getMusicSet().getId() == -9) {
                MusicPlayer.getInstance().setPlayQueue(new ArrayList<Music>());
            } else {
                // Every listed song is removed from the set, and the files stay.
                MusicDatabase.getInstance().removeFromSet(data.getMusicSet(), data.getMusicList());
            }
        }
    }

    /**
     * Writing the ringtone needs the "modify system settings" grant; without it the system's page
     * for it opens instead.
     */
    private static class RingtoneBinding extends DialogBinding {
        RingtoneBinding(MusicDeleteTask data) {
            super(data);
        }

        @Override
        public void bind(BaseDialog dialog) {
            dialog.setTitleRes(R.string.dlg_ringtone);
            dialog.setMessage(dialog.getHostActivity().getString(R.string.actions_ringtone_message, data.getMusic().getTitle()));
        }

        @Override
        public void onConfirm(BaseDialog dialog) {
            Activity activity = dialog.getHostActivity();
            // Settings.System.canWrite exists only from API 23, so below that the check is
            // skipped.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(activity)) {
                dialog.dismiss();
                ToastUtils.show(activity, R.string.actions_ringtone_permission);
                // The "package:" URI opens this app's own entry on that settings page. The dialog
                // is already closed, so the user has to confirm again after granting.
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
                return;
            }
            super.onConfirm(dialog);
        }

        @Override
        protected void execute(Context context, boolean checked) {
            // checked is ignored here; the ringtone is set from the song's media URI, which
            // ShareUtils provides.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ShareUtils.getMediaUri(context, data.getMusic()));
        }
    }
}
