/*
 * Shows a menu of actions for one track and carries out the one the user taps. newInstance packs
 * the track into the fragment arguments, and restoreArguments reads it back into the music field.
 * buildMenuItems supplies the entries. onMenuItemClick first dismisses the menu, then either acts
 * directly or opens a follow-up dialog.
 */
package dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import audio.mp3player.music.player.R;

import base.BaseMenuDialog.MenuItem2;
import base.BaseMenuDialog2;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;

import helper.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import task.MusicDeleteTask;

import player.MusicPlayer;

import utils.PermissionUtils;

public class MusicMenuDialog2 extends BaseMenuDialog2 {

    private Music music;

    /**
     * Stores the track under the "music" key, which restoreArguments must read with the same key.
     */
    public static MusicMenuDialog2 newInstance(Music music) {
        MusicMenuDialog2 dialog = new MusicMenuDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        dismissAllowingStateLoss();
        BaseDialogFragment fragment;
        FragmentManager manager;
        // Cases that open a dialog set fragment and manager, then break to the single show call at
        // the end. Direct actions return early, and an unknown id only closes the menu.
        switch (menuItem.getTitleId()) {
            case R.string.delete:
                fragment = BaseDialog.newInstanceWithData(1,
                        new MusicDeleteTask().setMusic(music));
                manager = activity.getSupportFragmentManager();
                break;
            case R.string.add_to_list:
                // Without permission the entry does nothing and shows no message.
                if (PermissionUtils.isAllowed()) {
                    ActivityPlaylistSelect.start(activity, music);
                }
                return;
            case R.string.remove_from_queue:
                MusicPlayer.getInstance().removeMusic(music);
                return;
            case R.string.dlg_share_music:
                ShareUtils.shareMusic(activity, music);
                return;
            case R.string.details:
                fragment = MusicDetailDialog.newInstance(music, activity.getString(R.string.details));
                manager = activity.getSupportFragmentManager();
                break;
            case R.string.dlg_ringtone:
                fragment = BaseDialog.newInstanceWithData(6,
                        new MusicDeleteTask().setMusic(music));
                // Unlike delete and details, this dialog is shown through the host fragment
                // manager rather than the activity's.
                manager = getHostFragmentManager();
                break;
            default:
                return;
        }
        fragment.show(manager, null);
    }

    @Override
    public void restoreArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

    @Override
    protected List<MenuItem2> buildMenuItems() {
        // Each title id added here needs a matching case in onMenuItemClick, or tapping it falls
        // into default and only closes the menu.
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuBuilder.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        list.add(MenuBuilder.create(R.string.remove_from_queue, R.drawable.vector_menu_item_remove));
        list.add(MenuBuilder.create(R.string.dlg_share_music, R.drawable.vector_menu_item_share));
        list.add(MenuBuilder.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        list.add(MenuBuilder.create(R.string.delete, R.drawable.vector_menu_item_delete));
        list.add(MenuBuilder.create(R.string.details, R.drawable.vector_menu_item_details));
        return list;
    }


}
