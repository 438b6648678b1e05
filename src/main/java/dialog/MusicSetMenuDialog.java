/*
 * Shows a bottom-sheet menu for a whole music set. Its entries depend on the set's id and, for
 * Clear, on a label from DialogBuilder. A click closes the sheet with state loss allowed, then
 * acts on the set. Actions that need the set's tracks (queue, shuffle, play next) load the list on
 * BackgroundExecutor and hand it back through TaskRunner to the player.
 */
package dialog;

import android.os.Bundle;
import android.text.TextUtils;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import com.prisario.base.activity.BaseDialogFragment;

import base.BaseMenuDialog;
import base.BaseMenuDialog2;

import task.MusicDeleteTask;
import helper.DialogBuilder;
import helper.ShortcutHelper;
import data.BackgroundExecutor;
import data.MusicDatabase;
import player.MusicPlayer;
import utils.PermissionUtils;
import util.TaskRunner;
import util.ToastUtils;
import compat.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicSetMenuDialog extends BaseMenuDialog2 {
	private MusicSet set;
    
	public static MusicSetMenuDialog newInstance(MusicSet set) {
		MusicSetMenuDialog dialog = new MusicSetMenuDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("set", set);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void restoreArguments(Bundle savedInstanceState) {
		// Key matches the one written by newInstance.
		this.set = savedInstanceState.getParcelable("set");
	}

	@Override
	protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
		ArrayList<BaseMenuDialog.MenuItem2> items = new ArrayList<>();
		boolean playable;
        items.add(MenuBuilder.create(R.string.select, R.drawable.vector_menu_item_select));
		items.add(MenuBuilder.create(R.string.shuffle_all,R.drawable.vector_menu_item_shuffle_all));
		// Id -1 drops play next, add to queue, add to list and the home-screen shortcut.
		playable = this.set.getId() != -1;
		if (playable) {
			items.add(MenuBuilder.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
		}
		// Add songs needs an id of 1 or more, while rename needs an id above 1 or one of -5, -4,
		// -8, so id 1 can take songs but cannot be renamed.
		if (this.set.getId() >= 1) {
			items.add(MenuBuilder.create(R.string.add_songs, R.drawable.vector_menu_item_add_songs));
		}
		if (this.set.getId() == -5 || this.set.getId() == -4 || this.set.getId() == -8 || this.set.getId() > 1) {
			items.add(MenuBuilder.create(R.string.rename,R.drawable.vector_menu_item_rename));
		}
		// Artwork management is offered for -5, -4, -8 and -6; ArtworkDialog names the apply-all
		// option only for the first three.
		if (this.set.getId() == -5 || this.set.getId() == -4 || this.set.getId() == -8 || this.set.getId() == -6) {
			items.add(MenuBuilder.create(R.string.dlg_manage_artwork,R.drawable.vector_menu_item_artwork));
		}
		if (this.set.getId() != -1) {
			items.add(MenuBuilder.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
			items.add(MenuBuilder.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
		}
		if (playable && StorageUtils.canAddShortcut(this.activity)) {
			items.add(MenuBuilder.create(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen));
		}
		// A null or empty label hides Clear; otherwise the label appears as extra text on the
		// item.
		String clearText = DialogBuilder.getClearText(this.activity, this.set);
		if (!TextUtils.isEmpty(clearText)) {
			items.add(MenuBuilder.create(R.string.clear,R.drawable.vector_menu_item_clear).setExtraText(clearText));
        }
		return items;
	}

	@Override
	protected void onMenuItemClick(BaseMenuDialog.MenuItem2 item) {
		// Allowing state loss lets the sheet close even if the host has already saved its state.
		this.dismissAllowingStateLoss();
		switch (item.getTitleId()) {
			case R.string.select:
				// Select and Add to list test the set's stored count, while Add to queue tests the
				// list actually loaded from the database.
				if (this.set != null && this.set.getMusicCount() != 0) {
					ActivityEdit.open(this.activity, this.set,null);
				} else {
					ToastUtils.show(this.activity, R.string.list_is_empty);
				}
				break;
			case R.string.add_songs:
				ActivityMusicSelect.open(this.activity, this.set);
				break;
			case R.string.add_to_list:
				if (this.set.getMusicCount() == 0) {
					ToastUtils.show(this.activity, R.string.list_is_empty);
				} else if (PermissionUtils.isAllowed()) {
					ActivityPlaylistSelect.startForSet(this.activity, this.set);
				}
				break;
			case R.string.add_to_queue:
			    Runnable enqueueTask = new Runnable() {
					@Override
					public void run() {
                        // The database read stays on the background thread; the toast and queue
                        // change are posted through TaskRunner. An empty list shows the empty-list
                        // toast; e.g. 12 tracks show the count message with 12 and are all queued.
                        final ArrayList<Music> musicList = MusicDatabase.getInstance().getMusicList(set);
						TaskRunner.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if (musicList.size() == 0) {
									ToastUtils.show(activity, R.string.list_is_empty);
								} else {
									ToastUtils.show(activity, activity.
                                            getString(R.string.enqueue_msg_count, musicList.size()));
									MusicPlayer.getInstance().addToQueue(musicList);
								}
							}
						});
					}
			    };
				BackgroundExecutor.execute(enqueueTask);
				break;
			case R.string.add_to_home_screen:
				ShortcutHelper.addShortcut(this.activity, this.set);
				break;
			case R.string.clear:
				// Clearing an empty set only shows a toast; this return has the same effect as
				// break.
				if (this.set.getMusicCount() == 0) {
					ToastUtils.show(this.activity, R.string.list_is_empty);
					return;
				}
				BaseDialogFragment clearDialog = BaseDialog.newInstanceWithData(4,
						new MusicDeleteTask().setMusicSet(this.set));
				clearDialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.dlg_manage_artwork:
				BaseDialogFragment artworkDialog = ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(this.set));
				artworkDialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.rename:
				// Rename reuses NewPlaylistDialog for this set.
				BaseDialogFragment newPlaylistDialog = NewPlaylistDialog.newInstanceForSet(this.set, 1);
				newPlaylistDialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.shuffle_all:
				Runnable shuffleTask = new Runnable() {
					@Override
					public void run() {
						// Shuffle and play next have no empty check; whatever list the database
						// returns is passed to the player.
						final ArrayList<Music> playList = MusicDatabase.getInstance().getMusicList(set);
						TaskRunner.getInstance().post(new Runnable() {
							@Override
							public void run() {
								MusicPlayer.getInstance().playShuffled(set, playList);
							}
						});
					}
				};
				BackgroundExecutor.execute(shuffleTask);
				break;
			case R.string.play_next:
				Runnable playNextTask = new Runnable() {
					@Override
					public void run() {
						final ArrayList<Music> playList = MusicDatabase.getInstance().getMusicList(set);
						TaskRunner.getInstance().post(new Runnable() {
							@Override
							public void run() {
								MusicPlayer.getInstance().playNext(playList);
							}
						});
					}
				};
				BackgroundExecutor.execute(playNextTask);
				break;
			default:
				break;
		}
	}
}
