/*
 * Asks for a playlist name and either creates a playlist, creates one and adds songs to it, or
 * renames an existing set, depending on the target int. The factories put target into the
 * arguments, plus the set when renaming; song lists go through PrefUtil under "DialogNewPlayList"
 * instead, and onCreateView reads them back while onSaveInstanceState writes them again.
 * onCreateView fills the field with the current name or the first unused default name. onClick
 * checks the name, updates MusicDatabase, tells the player that the lists changed and closes the
 * dialog.
 */
package dialog;

import base.BaseDialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import image.ImageUtil;
import data.MusicDatabase;
import player.MusicPlayer;
import util.EditTextHelper;
import util.KeyboardUtils;
import util.PrefUtil;
import util.ToastUtils;

import event.MusicSetChangedEvent;

import skin.SkinConfig;

import java.util.ArrayList;
import java.util.List;

public class NewPlaylistDialog extends BaseDialog2 implements View.OnClickListener {
    private EditText editText;
    private MusicSet musicSet;
    /**
     * Songs for the add target, read from PrefUtil and not from the arguments.
     */
    private List<Music> musics;
    /**
     * Stays 0 when the arguments have no "target".
     */
    private int target;

    /**
     * Stores only the target, for uses that involve no set and no songs.
     */
    public static NewPlaylistDialog newInstance(int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        // 设置参数
        Bundle args = new Bundle();
        args.putInt("target", target);
        dialog.setArguments(args);
        return dialog;
    }

    // 0: create; 1: rename; 2: add;
    public static NewPlaylistDialog newInstanceForSet(MusicSet musicSet, int target) {
        // Only rename keeps the set. Every other target turns the set into its song list with a
        // synchronous MusicDatabase query on the calling thread.
        if (target == 1) {
            NewPlaylistDialog dialog = new NewPlaylistDialog();
            // 设置参数
            Bundle args = new Bundle();
            args.putInt("target", target);
            args.putParcelable("set", musicSet);
            dialog.setArguments(args);
            return dialog;
        } else {
            return newInstanceForMusics(MusicDatabase.getInstance().getMusicList(musicSet), target);
        }
    }

    //0: create; 1: rename; 2: add;
    public static NewPlaylistDialog newInstanceForMusics(List<Music> musics, int target) {
        NewPlaylistDialog dialog = new NewPlaylistDialog();
        Bundle args = new Bundle();
        // The songs go to PrefUtil under the key onCreateView reads, not into the Bundle.
        PrefUtil.put("DialogNewPlayList", musics);
        args.putInt("target", target);
        // 设置参数
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public boolean applySkin(SkinConfig skinConfig, Object tag, View view) {
        // Only views tagged "dialogEditText" get the text and secondary colors; all other views
        // fall through to the base skinning.
        if ("dialogEditText".equals(tag)) {
            EditTextHelper.setColors((EditText) view, skinConfig.getTextColor(), skinConfig.getSecondaryColor());
            return true;
        }
        return super.applySkin(skinConfig, tag, view);
    }

    @Override
    protected int getSoftInputMode() {
        // Pans the window instead of resizing it and asks for the keyboard to be shown when the
        // dialog opens.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Cancel breaks and closes the dialog. OK returns early on a bad name, so the dialog stays
        // open for another try. Any other id returns without closing.
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                break;
            case R.id.dialog_button_ok:
                String listName = EditTextHelper.getText(editText, false);
                // Empty names and names already in use are both rejected before any database
                // change.
                if (TextUtils.isEmpty(listName)) {
                    ToastUtils.show(activity, R.string.equalizer_edit_input_error);
                    return;
                } else if (MusicDatabase.getInstance().isPlaylistExists(listName)) {
                    ToastUtils.show(activity, R.string.name_exist);
                    return;
                } else {
                    if (1 == target) {
                        // The old state is copied before the rename, so the event carries both the
                        // old and the new set; musicSet is then changed in place to the new name.
                        MusicSet lastSet = new MusicSet();
                        lastSet.copyFrom(musicSet);
                        MusicDatabase.getInstance().renamePlaylist(musicSet, listName);
                        musicSet.setName(listName);
                        ToastUtils.show(activity, R.string.rename_success);
                        MusicPlayer.getInstance().postEvent(new MusicSetChangedEvent(lastSet, musicSet));
                    } else {
                        // Create and add both make the playlist first; add then inserts the songs
                        // and picks the toast from the boolean that addMusicsToPlaylist returns.
                        MusicSet playlist = MusicDatabase.getInstance().createPlaylist(listName);
                        if (2 == target) {
                            boolean result = MusicDatabase.getInstance().addMusicsToPlaylist(musics, playlist);
                            ToastUtils.show(activity, result ? R.string.succeed : R.string.list_contains_music);
                        } else if (target == 0) {
                            KeyboardUtils.hideKeyboard(editText, activity);
                            // When the host is ActivityPlaylistSelect it receives the new
                            // playlist; otherwise the playlist is opened 100 ms later through a
                            // post on the clicked button.
                            if (activity instanceof ActivityPlaylistSelect) {
                                ((ActivityPlaylistSelect) activity).onPlaylistCreated(playlist);
                            } else {
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtil.showMusicSet(activity, playlist);
                                    }
                                }, 100);
                            }
                        }
                    }
                    // Runs after all three target branches, before the dialog closes.
                    MusicPlayer.getInstance().notifyMusicListChanged();
                    break;
                }
            default:
                return;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Target and set come only from the arguments, so musicSet stays null for every target
        // except rename.
        if (getArguments() != null) {
            target = getArguments().getInt("target", 0);
            musicSet = getArguments().getParcelable("set");
        }
        // Read whatever the target, so the add target can find the songs stored by
        // newInstanceForMusics.
        musics = (List<Music>) PrefUtil.get("DialogNewPlayList", true);
        View rootView = inflater.inflate(R.layout.dialog_new_playlist, null);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        editText = rootView.findViewById(R.id.new_playlist_edittext);
        // Names are limited to 120 characters.
        EditTextHelper.setMaxLength(editText, 120);
        KeyboardUtils.showKeyboard(editText, activity);
        if (1 == target) {
            ((TextView) rootView.findViewById(R.id.new_playlist_title)).setText(R.string.list_rename);
            editText.setText(musicSet.getName());
        } else {
            // The default name is the localized prefix plus the lowest number from 1 that no
            // playlist uses, matched as an exact string. Example: with "P 1" and "P 2" taken, the
            // field starts as "P 3".
            List<MusicSet> sets = MusicDatabase.getInstance().getPlaylists(true);
            List<String> names = new ArrayList(sets.size());
            for (MusicSet set : sets) {
                names.add(set.getName());
            }
            String prefix = activity.getString(R.string.new_list) + " ";
            int index = 1;
            while (names.contains(prefix + index)) {
                index++;
            }
            String listName = prefix + index;
            editText.setText(listName);
        }
        // 默认不聚焦
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // The focus clear is posted, so it runs after onCreateView returns instead of during it.
        content.post(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard that onCreateView showed, whichever way the dialog is closed.
        KeyboardUtils.hideKeyboard(editText, activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the songs back to PrefUtil so a recreated dialog finds them in onCreateView;
        // nothing extra goes into the Bundle.
        PrefUtil.put("DialogNewPlayList", musics);
    }
}
