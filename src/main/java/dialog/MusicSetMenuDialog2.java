/*
 * Shows an action menu for one music set and carries out the chosen action. newInstance puts the
 * set into the fragment arguments, restoreArguments reads it back into musicSet, buildMenuItems
 * picks the actions from the set's numeric id, and addTitleContent fills the header with artwork,
 * name and detail. A click first closes the menu, then starts an activity, shows another dialog,
 * or, for play, enqueue, play next and share, loads the set's songs on BackgroundExecutor and
 * hands the list to a callback posted through TaskRunner. musicSet is assigned only in
 * restoreArguments, so every other method relies on that having run first.
 */
package dialog;

import base.BaseMenuDialog;
import base.BaseMenuDialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import task.MusicDeleteTask;
import helper.DialogBuilder;
import helper.MusicSetProvider;
import helper.ShortcutHelper;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;
import player.MusicPlayer;
import util.Callback;
import util.FolderUtils;
import utils.PermissionUtils;
import util.TaskRunner;
import util.ToastUtils;
import artwork.ArtworkLoader;
import skin.ThemeManager;

public class MusicSetMenuDialog2 extends BaseMenuDialog2 {
    /**
     * The set every action and the header work on, restored from the "set" argument.
     */
    private MusicSet musicSet;

    /**
     * Uses the "set" key that restoreArguments reads, so the two keys must stay the same.
     */
    public static MusicSetMenuDialog2 newInstance(MusicSet musicSet) {
        MusicSetMenuDialog2 dialog = new MusicSetMenuDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The database query runs on BackgroundExecutor, and the callback is only reached through
     * queryMusicsAndCallback, which posts it through TaskRunner and skips it entirely when the set
     * has no songs.
     */
    private void loadMusicsThen(Callback<ArrayList<Music>> callback) {
        BackgroundExecutor.execute(() -> queryMusicsAndCallback(callback));
    }

    /**
     * Maps the set's id to a drawable, taking the _b variant when dark is true; any id not tested
     * here, for example 7, gets the playlist icon. For id -6 the choice also depends on
     * FolderUtils.isExternalPath applied to the name.
     */
    private int getSetIcon(MusicSet set, boolean dark) {
        if (set.getId() == -6) {
            return FolderUtils.isExternalPath(musicSet.getName()) ?
                    (dark ? R.drawable.vector_icon_folder_extra_b : R.drawable.vector_icon_folder_extra) :
                    (dark ? R.drawable.vector_icon_folder_b : R.drawable.vector_icon_folder);
        }
        if (set.getId() == -5) {
            return dark ? R.drawable.vector_icon_album_b : R.drawable.vector_icon_album;
        }
        if (set.getId() == -4) {
            return dark ? R.drawable.vector_icon_artist_b : R.drawable.vector_icon_artist;
        }
        if (set.getId() == -8) {
            return dark ? R.drawable.vector_icon_genres_b : R.drawable.vector_icon_genres;
        }
        if (set.getId() == -3) {
            return dark ? R.drawable.vector_recent_add_b : R.drawable.vector_recent_add;
        }
        if (set.getId() == -2) {
            return dark ? R.drawable.vector_recent_play_b : R.drawable.vector_recent_play;
        }
        if (set.getId() == -11) {
            return dark ? R.drawable.vector_most_play_b : R.drawable.vector_most_play;
        }
        if (set.getId() == 1) {
            return dark ? R.drawable.vector_favorite_b : R.drawable.vector_favorite;
        }
        return dark ? R.drawable.vector_icon_playlist_b : R.drawable.vector_icon_playlist;
    }

    private static void callWithList(Callback callback, ArrayList list) {
        callback.call(list);
    }

    /**
     * Runs on the executor thread. Both outcomes are posted through TaskRunner, so an empty result
     * shows list_is_empty and the chosen action never runs.
     */
    private void queryMusicsAndCallback(Callback callback) {
        ArrayList<Music> musics = MusicDatabase.getInstance().getMusicList(musicSet);
        if (musics.isEmpty()) {
            TaskRunner.getInstance().post(() -> ToastUtils.show(activity, R.string.list_is_empty));
        } else {
            TaskRunner.getInstance().post(() -> callWithList(callback, musics));
        }
    }

    /**
     * Starts playback of musicSet at position 0 through MusicPlayer.playAt; like the other
     * handlers it returns true.
     */
    private boolean playMusics(ArrayList<Music> list) {
        MusicPlayer.getInstance().playAt(musicSet, 0);
        return true;
    }

    /**
     * Passes the whole loaded list to MusicPlayer.playNext.
     */
    private static boolean enqueueNext(ArrayList<Music> list) {
        MusicPlayer.getInstance().playNext(list);
        return true;
    }

    private static boolean addToQueue(ArrayList<Music> list) {
        MusicPlayer.getInstance().addToQueue(list);
        return true;
    }

    /**
     * Opens the share dialog for the loaded songs using the host activity.
     */
    private boolean shareMusics(ArrayList<Music> list) {
        DialogBuilder.share(activity, list);
        return true;
    }

    /**
     * Dispatches on the item's title string id. Several titles share one branch (share_music and
     * share, delete and list_delete, add_to and add_to_list, list_rename and rename) because
     * buildMenuItems uses different titles for the same action. Branches that return finish the
     * work themselves; branches that break leave a dialog for the show call after the switch.
     */
    @Override
    protected void onMenuItemClick(BaseMenuDialog.MenuItem2 menuItem2) {
        Callback<ArrayList<Music>> callback;
        BaseDialogFragment dialog;
        // The menu is closed before any action starts; the state-loss variant lets this go ahead
        // even after the activity has saved its state.
        dismissAllowingStateLoss();
        switch (menuItem2.getTitleId()) {
            case R.string.operation_play:
                callback = list -> playMusics(list);
                loadMusicsThen(callback);
                return;
            case R.string.operation_enqueue:
                callback = list -> addToQueue(list);
                loadMusicsThen(callback);
                return;
            case R.string.play_next:
                callback = list -> enqueueNext(list);
                loadMusicsThen(callback);
                return;
            case R.string.edit_tags:
                ActivityEditTags.start(activity, musicSet);
                return;
            case R.string.share_music:
            case R.string.share:
                callback = list -> shareMusics(list);
                loadMusicsThen(callback);
                return;
            case R.string.dlg_manage_artwork:
                // Builds the artwork dialog from a request made for this set; it is shown after
                // the switch.
                dialog = ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet));
                break;
            case R.string.delete:
            case R.string.list_delete:
                // Wraps a MusicDeleteTask bound to this set in a BaseDialog; it is shown after the
                // switch.
                dialog = BaseDialog.newInstanceWithData(3, new MusicDeleteTask().setMusicSet(musicSet));
                break;
            case R.string.add_to:
            case R.string.add_to_list:
                // Opens the playlist picker only when PermissionUtils allows it; otherwise the
                // click just closes the menu.
                if (PermissionUtils.isAllowed()) {
                    ActivityPlaylistSelect.startForSet(activity, musicSet);
                }
                return;
            case R.string.list_rename:
            case R.string.rename:
                // Target 1 is the mode in which NewPlaylistDialog keeps the set itself instead of
                // loading its songs.
                dialog = NewPlaylistDialog.newInstanceForSet(musicSet, 1);
                break;
            case R.string.dlg_hide_folder:
                // Runs off the main thread. The database is updated before the player is told the
                // folder is hidden and the lists reload.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().setFolderHidden(musicSet, true);
                        // removeFolders takes a list of names, so the set's single name is wrapped
                        // in a singleton list.
                        MusicPlayer.getInstance().removeFolders(Collections.singletonList(musicSet.getName()));
                        MusicPlayer.getInstance().notifyMusicListChanged();
                    }
                });
                return;
            case R.string.add_to_home_screen:
                ShortcutHelper.addShortcut(activity, musicSet);
                return;
            default:
                return;
        }
        // Only reached from branches that break, and each of them assigned dialog.
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    @Override
    public void restoreArguments(Bundle bundle) {
        musicSet = bundle.getParcelable("set");
    }

    /**
     * Items are appended in display order, each condition testing the set's id. Example: id 5 gets
     * play, play next, enqueue, rename, edit tags if allowed, artwork, then home screen or add_to,
     * then share and list_delete.
     */
    @Override
    protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
        ArrayList<BaseMenuDialog.MenuItem2> menuItems = new ArrayList();

        menuItems.add(MenuBuilder.create(R.string.operation_play, R.drawable.vector_menu_item_play));
        menuItems.add(MenuBuilder.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        menuItems.add(MenuBuilder.create(R.string.operation_enqueue, R.drawable.vector_menu_item_add_to_queue));

        if (musicSet.getId() > 1) {
            menuItems.add(MenuBuilder.createWithState(R.string.list_rename, R.drawable.vector_menu_item_rename, true));
        }
        if (musicSet.getId() == -5 ||
                musicSet.getId() == -6 ||
                musicSet.getId() == -4 ||
                musicSet.getId() == -8 ||
                musicSet.getId() == -3 ||
                musicSet.getId() == -2 ||
                musicSet.getId() == -11) {
            // The item appears for all seven ids but is enabled only for -5, -6, -4 and -8, so -3,
            // -2 and -11 see it disabled.
            menuItems.add(MenuBuilder.createWithState(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist,
                    musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8));
        }
        if (MusicSetProvider.canEditTags(musicSet)) {
            menuItems.add(MenuBuilder.create(R.string.edit_tags,
                    R.drawable.vector_menu_item_edit_tags));
        }
        if (musicSet.getId() == -5 ||
                musicSet.getId() == -6 ||
                musicSet.getId() == -4 ||
                musicSet.getId() == -8 ||
                musicSet.getId() > 1) {
            menuItems.add(MenuBuilder.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
        }
        // When this is true, the home-screen item takes the slot
        // below.
        boolean addHomeScreen = androidx.core.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(activity);
        if (musicSet.getId() == -6) {
            menuItems.add(MenuBuilder.create(R.string.dlg_hide_folder, R.drawable.vector_menu_item_hide));
        }
        // The test uses >= 1, so id 1 enters here, but enabled needs > 1 for positive ids. Id 1
        // therefore gets a disabled home-screen item when pinning is supported, and matches
        // neither fallback when it is not, so nothing is added.
        if (musicSet.getId() == -5 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() >= 1) {
            boolean enabled = musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1;
            if (addHomeScreen) {
                menuItems.add(MenuBuilder.createWithState(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen, enabled));
            } else if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                menuItems.add(MenuBuilder.createWithState(R.string.rename, R.drawable.vector_menu_item_rename, enabled));
            } else if (musicSet.getId() > 1) {
                menuItems.add(MenuBuilder.createWithState(R.string.add_to, R.drawable.vector_menu_item_add_to_playlist, enabled));
            }
        }
        // > 0 lets id 1 be shared, although it gets no list_delete, which needs > 1.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 0) {
            menuItems.add(MenuBuilder.create(R.string.share_music,
                    R.drawable.vector_menu_item_share));
        }
        if (musicSet.getId() > 1) {
            menuItems.add(MenuBuilder.create(R.string.list_delete, R.drawable.vector_menu_item_delete));
        }
        // Ids above 1 get list_delete and these four ids get delete; both titles reach the same
        // delete branch.
        if (musicSet.getId() == -5 || musicSet.getId() == -6 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            menuItems.add(MenuBuilder.create(R.string.delete, R.drawable.vector_menu_item_delete));
        }
        return menuItems;
    }

    @Override
    protected void addTitleContent(LayoutInflater layoutInflater, LinearLayout contentView) {
        // The base content is added first; the header is then inflated straight into contentView,
        // so the lookups on contentView find its views.
        super.addTitleContent(layoutInflater, contentView);
        layoutInflater.inflate(R.layout.dialog_bottom_set_title, contentView, true);
        ImageView imageView = contentView.findViewById(R.id.bottom_image);
        TextView title = contentView.findViewById(R.id.bottom_main_text);
        TextView detail = contentView.findViewById(R.id.bottom_extra_text);
        // Theme darkness picks which icon variant is passed to ArtworkLoader along with the set.
        boolean isDark = ThemeManager.getInstance().getCurrentTheme().isDark();
        int iconRes = getSetIcon(musicSet, isDark);
        if (musicSet.getId() == -6) {
            ArtworkLoader.loadSetArtwork(imageView, musicSet, iconRes, false);
        } else {
            ArtworkLoader.loadSetArtwork(imageView, musicSet, iconRes, false);
        }
        // For id -6 the title is the last path segment and the detail is the full name, so
        // "/sdcard/Music/Rock" shows "Rock" over the full path. Id -4 takes its detail from
        // getArtistDetail, and all other ids show the formatted song count.
        title.setText(musicSet.getId() == -6 ? new File(musicSet.getName()).getName() : musicSet.getName());
        detail.setText(musicSet.getId() == -4 ? MusicSetProvider.getArtistDetail(musicSet) :
                (musicSet.getId() == -6 ? musicSet.getName() : MusicSetProvider.formatSongCount(musicSet.getMusicCount())));
    }
}
