/*
 * Shows the player's current queue in a full-width dialog, together with the 1-based position of
 * the playing track and its artwork. The dialog registers itself as a MusicPlayer listener in
 * onViewCreated and removes itself in onDestroyView. Between those calls, refreshList and
 * onMusicChanged keep the list, the highlighted track, the count and the artwork in step with the
 * player. On open it fills the list, applies the current track and scrolls to its index. Taps on a
 * row remove it, toggle its favorite state, or play it.
 */
package dialog;

import ui.PlayQueueListener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.music.adapter.QueueAdapter;

import java.util.List;

import imagetarget.ArtworkTarget;
import listener.ItemClickListener;
import player.MusicPlayer;
import artwork.AlbumArtUtils;
import image.ImageUtil;
import artwork.ArtworkOptions;
import util.ScreenUtil;
import util.DensityUtil;
import helper.FavoriteAnimator;
import skin.SkinConfig;

public class PlayQueueDialog extends BaseDialogFragment<BaseActivity> implements ItemClickListener<Music>, PlayQueueListener {
	private RecyclerView recyclerView;
	private TextView countText;
	private ImageView albumArt;
	private QueueAdapter queueAdapter;
	private LinearLayoutManager layoutManager;

	public static PlayQueueDialog newInstance() {
		return new PlayQueueDialog();
	}

	@Override
	protected int getDialogHeight(Configuration newConfig) {
		float screenSize;
		float ratio;
		if (ScreenUtil.isLandscape(newConfig)) {
			screenSize = ScreenUtil.getScreenHeight(activity);
			ratio = 0.72f;
		} else {
			screenSize = ScreenUtil.getScreenWidth(activity);
			ratio = 0.6f;
		}
		// In landscape the height is 72% of the screen height; in portrait it is 60% of the width,
		// for example 1080 px × 0.6 = 648 px.
		return (int) (screenSize * ratio);
	}

	@Override
	protected float getDimAmount() {
		return 0.6f;
	}

	@Override
	protected boolean isFullWidth() {
		return true;
	}

	@Override
	protected Drawable getBackgroundDrawable() {
		return new ColorDrawable(Color.GRAY);
	}

	@Override
	public void onThemeChanged(SkinConfig themeItem) {
	}

	private void onBackClicked(View view) {
		dismiss();
	}

	@SuppressLint("SetTextI18n")
	private void updateCountText() {
		int currentIndex = MusicPlayer.getInstance().getCurrentIndex();
		int totalCount = MusicPlayer.getInstance().getQueueSize();
		// The index is shown 1-based: index 4 in a 20-track queue gives "(5/20)", and an index of
		// -1 gives "(0/20)".
		countText.setText("(" + (currentIndex + 1) + "/" + totalCount + ")");
	}

	@Override
	public void onPlayingChanged(boolean playing) {
	}

	@Override
	public void onEventReceived(Object data) {
	}

	@Override
	public void onMusicChanged(Music music) {
		updateCountText();
		queueAdapter.setCurrentMusic(music);
		// Glide cannot start a load for a destroyed activity, so the artwork request is skipped in
		// that case.
		if (!AlbumArtUtils.isDestroyed(activity)) {
			int size = DensityUtil.dp2px(activity, 60);
			// The artwork is decoded at a 60 dp square in ARGB_8888, then passed through
			// ArtworkOptions.DEFAULT.
			RequestBuilder requestBuilder = Glide.with(activity).load(AlbumArtUtils.getArtwork(music)).override(size, size).format(DecodeFormat.PREFER_ARGB_8888).apply(ArtworkOptions.DEFAULT);
			requestBuilder.into(new ArtworkTarget(albumArt));
		}
	}

	@Override
	public void refreshList() {
		List<Music> queue = MusicPlayer.getInstance().getQueue(false);
		queueAdapter.setQueue(queue);
		updateCountText();
	}

	@Override
	public void onProgressChanged(int position) {
	}

	@Override
	public void onQueueLoaded() {
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// requestFeature must be called before the window gets content, so it happens here and not
		// in onCreateView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		View decorView = window.getDecorView();
		int flags = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// The immersive flag is only added on KitKat and later; older systems get only the
		// hide-navigation and fullscreen-layout flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		decorView.setSystemUiVisibility(flags);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attrs = window.getAttributes();
			// On Android P and later the window may draw into a display cutout on the short edges.
			attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(attrs);
		}
		return dialog;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
		view.findViewById(R.id.dialog_back).setOnClickListener(this::onBackClicked);
		ImageUtil.loadBackground(view.findViewById(R.id.dialog_background));
		albumArt = view.findViewById(R.id.dialog_image);
		countText = view.findViewById(R.id.dialog_count);
		recyclerView = view.findViewById(R.id.dialog_recycler);
		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		queueAdapter = new QueueAdapter(activity, inflater);
		recyclerView.setAdapter(queueAdapter);
		queueAdapter.setListener(this);
		return view;
	}

	public void onDestroyView() {
		// The listener is removed before the views are torn down, so player callbacks stop
		// reaching the queue adapter and text views.
		MusicPlayer.getInstance().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration happens only after onCreateView has set the adapter and views that the
		// callbacks use.
		MusicPlayer.getInstance().addListener(this);
		refreshList();
		onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
		int currentIndex = MusicPlayer.getInstance().getCurrentIndex();
		// The scroll is skipped when there is no current track (index -1) or the index lies beyond
		// the loaded list.
		if (currentIndex >= 0 && currentIndex < queueAdapter.getItemCount()) {
			layoutManager.scrollToPosition(currentIndex);
		}
	}

	@Override
	public void onItemClick(Music music, View v, int pos) {
		if (v.getId() == R.id.music_item_remove) {
			MusicPlayer.getInstance().removeAt(pos);
		} else if (v.getId() == R.id.music_item_favorite) {
			// Rows are rebound with the "updateState" payload and the animation plays only when
			// toggleFavorite returns true.
			if (MusicPlayer.getInstance().toggleFavorite(music)) {
				queueAdapter.notifyItemRangeChanged(0, queueAdapter.getItemCount(), "updateState");
				FavoriteAnimator.getInstance().play(v);
			}
		} else {
			// Any tap outside the remove and favorite buttons plays the track at the tapped
			// position.
			MusicPlayer.getInstance().playAt(null, pos);
		}
	}
}
