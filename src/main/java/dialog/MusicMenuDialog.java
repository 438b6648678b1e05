/*
 * Shows a bottom-sheet menu for one track within a music set. A header shows artwork, title,
 * artist, a favorite toggle and a share button, followed by a list of actions. Each item is
 * identified by its title string resource, and onMenuItemClick closes the sheet, then dispatches
 * on that id to the player, another dialog or an activity. The set only decides whether the last
 * action is Remove, which passes on the track and set, or Delete, which passes on the track alone.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import base.BaseMenuDialog;
import base.BaseMenuDialog2;

import task.MusicDeleteTask;
import helper.ShareUtils;
import helper.FavoriteAnimator;
import player.MusicPlayer;
import utils.PermissionUtils;
import artwork.ArtworkLoader;
import skin.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class MusicMenuDialog extends BaseMenuDialog2 {
	private Music music;
	private MusicSet set;

	public static MusicMenuDialog newInstance(MusicSet set, Music music) {
		MusicMenuDialog dialog = new MusicMenuDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("music", music);
		bundle.putParcelable("set", set);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * toggleFavorite reports whether the change took effect; only then does the animation play and
	 * the button state get read back from the track, so a failed toggle leaves both untouched.
	 */
	private void onFavoriteClick(View view) {
		if (MusicPlayer.getInstance().toggleFavorite(music)) {
			FavoriteAnimator.getInstance().play(view);
			view.setSelected(music.isFavorite());
		}
	}

	@Override
	public void restoreArguments(Bundle savedInstanceState) {
		// Keys match those written by newInstance.
		this.set = savedInstanceState.getParcelable("set");
		this.music = savedInstanceState.getParcelable("music");
	}

	@Override
	protected List<BaseMenuDialog.MenuItem2> buildMenuItems() {
		// Insertion order is display order, and items are later told apart only by title id, so
		// each title may appear once.
		ArrayList<BaseMenuDialog.MenuItem2> items = new ArrayList<>();
		items.add(MenuBuilder.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
		items.add(MenuBuilder.create(R.string.operation_enqueue, R.drawable.vector_menu_item_add_to_queue));
		items.add(MenuBuilder.createWithState(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, true));
		items.add(MenuBuilder.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
		items.add(MenuBuilder.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
		items.add(MenuBuilder.create(R.string.dlg_manage_artwork, R.drawable.vector_menu_item_artwork));
		items.add(MenuBuilder.createWithState(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
		items.add(MenuBuilder.create(R.string.details, R.drawable.vector_menu_item_details));
		// Set ids -11 and -2, and any positive id, get Remove; every other id gets Delete.
		if (set.getId() == -11 || set.getId() == -2 || set.getId() > 0) {
			items.add(MenuBuilder.create(R.string.remove, R.drawable.vector_menu_item_remove));
		} else {
			items.add(MenuBuilder.create(R.string.delete, R.drawable.vector_menu_item_delete));
		}
		return items;
    }

	@Override
	protected void addTitleContent(LayoutInflater layoutInflater, LinearLayout layout) {
		super.addTitleContent(layoutInflater, layout);
		layoutInflater.inflate(R.layout.dialog_bottom_music_title, layout, true);
		ImageView imageView = layout.findViewById(R.id.bottom_image);
		TextView titleView = layout.findViewById(R.id.bottom_main_text);
		TextView artistView = layout.findViewById(R.id.bottom_extra_text);
		// Theme lightness picks between the paired light-theme and dark-theme resources for the
		// header icons below.
		boolean lightTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
		ImageView favoriteView = layout.findViewById(R.id.bottom_music_favorite);
		favoriteView.setVisibility(View.VISIBLE);
		favoriteView.setImageResource(lightTheme ? R.drawable.vector_favourite_selector_b : R.drawable.vector_favourite_selector);
		favoriteView.setBackgroundResource(lightTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        favoriteView.setOnClickListener(this::onFavoriteClick);
		ImageView shareView = layout.findViewById(R.id.bottom_music_share);
		// Same theme choice as the favorite button's background, with the condition written
		// inverted.
		shareView.setBackgroundResource(!lightTheme ? R.drawable.b_selector_image_bg_aw : R.drawable.b_selector_image_bg_ab);
		shareView.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor());
		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.shareMusic(activity, music);
			}
		});
		// The placeholder icon follows the same theme choice while the artwork loads.
		ArtworkLoader.loadMusicArtwork(imageView, music, lightTheme ? R.drawable.vector_icon_music_b : R.drawable.vector_icon_music);
		titleView.setText(music.getTitle());
		artistView.setText(music.getArtist());
		// Initial favorite state; onFavoriteClick keeps it in step after each successful toggle.
		favoriteView.setSelected(music.isFavorite());
    }

	@Override
	protected void onMenuItemClick(BaseMenuDialog.MenuItem2 item) {
		// Every choice closes the menu before acting.
		this.dismiss();
		switch (item.getTitleId()) {
			case R.string.add_to_list:
				// Without permission nothing opens, and the menu is already closed.
				if (PermissionUtils.isAllowed()) {
					ActivityPlaylistSelect.start(this.activity, this.music);
				}
				break;
			case R.string.audio_editor_title:
				ActivityAudioEditor.start(this.activity, this.music);
				break;
			case R.string.details:
				BaseDialogFragment dialog = MusicDetailDialog.newInstance(this.music,
						this.activity.getString(R.string.details));
				dialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.dlg_manage_artwork:
				BaseDialogFragment artworkDialog = ArtworkDialog.newInstance(ArtworkRequest.fromMusic(this.music));
				artworkDialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.dlg_share_music:
				ShareUtils.shareMusic(this.activity, this.music);
				break;
			// Remove passes dialog type 2 with both track and set; delete (type 1) and ringtone
			// (type 6) pass the track only, and each number goes unchanged to
			// BaseDialog.newInstanceWithData.
			case R.string.remove:
				BaseDialogFragment removeDialog = BaseDialog.newInstanceWithData(2,
						new MusicDeleteTask().setMusic(this.music).setMusicSet(this.set));
				removeDialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.operation_enqueue:
				MusicPlayer.getInstance().addToQueue(this.music);
				break;
			case R.string.delete:
				BaseDialogFragment deleteDialog = BaseDialog.newInstanceWithData(1,
						new MusicDeleteTask().setMusic(this.music));
				deleteDialog.show(this.activity.getSupportFragmentManager(), null);
				break;
			case R.string.play_next:
				MusicPlayer.getInstance().playNext(this.music);
				break;
			case R.string.dlg_ringtone:
				BaseDialogFragment ringtoneDialog = BaseDialog.newInstanceWithData(6,
						new MusicDeleteTask().setMusic(this.music));
				// Unlike the other dialogs here, this one is shown through getHostFragmentManager.
				ringtoneDialog.show(this.getHostFragmentManager(), null);
				break;
            case R.string.edit_tags:
				ActivityEditTags.start(this.activity, this.music);
                break;
			default:
				break;
		}
	}
}
