/*
 * Shows the play queue under a mini player header with the current title, artist, progress bar and
 * play/pause button. Rows can be reordered only by dragging a handle. The adapter shows the list
 * from MusicPlayer.getQueue(false). Each swap during a drag is applied to both the adapter list
 * and the player queue, and it sets the queueChanged flag that the holder's onDragEnd reads. When
 * that flag is set, onDragEnd recomputes the current index, refreshes the rows, notifies the
 * player and posts a PlayRequest. The playing row is found by comparing each position with the
 * player's current index.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.Collections;
import java.util.List;

import base.BaseFragment;

import dialog.BaseDialog;
import dialog.MusicMenuDialog2;

import task.MusicDeleteTask;

import player.ImageSaver;
import player.MusicPlayer;
import player.QualityUtils;

import drag.DragCallback;
import drag.ItemDragListener;
import drag.ItemMoveListener;

import utils.PermissionUtils;
import util.ScreenUtil;
import util.ToastUtils;
import util.ViewUtil;

import event.PlayRequest;

import skin.ThemeManager;

public class PlayQueueFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView musicTitleView;
    private TextView musicArtistView;
    private ImageView playPauseView;
    private ProgressBar progressBar;
    private MusicRecyclerView recyclerView;
    /**
     * Package-private so the inner holder's refresh runnable can notify it.
     */
    PlayQueueAdapter queueAdapter;
    private ItemTouchHelper itemTouchHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by adapter and holders: set by onItemMove on each accepted swap, cleared by onDragEnd
     * once it has applied the changes.
     */
    private boolean queueChanged;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_queue;
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        super.onPlayingChanged(isPlaying);
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onProgressChanged(int progress) {
        super.onProgressChanged(progress);
        progressBar.setProgress(progress);
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.current_list_title);
        musicTitleView = view.findViewById(R.id.music_play_title);
        musicArtistView = view.findViewById(R.id.music_play_artist);
        playPauseView = view.findViewById(R.id.music_play_pause);
        playPauseView.setOnClickListener(this);
        progressBar = view.findViewById(R.id.music_play_progress);
        view.findViewById(R.id.music_play_location).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        queueAdapter = new PlayQueueAdapter(getLayoutInflater());
        recyclerView.setAdapter(queueAdapter);
        // With long-press dragging disabled, a drag can start only from the handle's touch
        // listener in the holder.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        view.findViewById(R.id.current_list_add).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        onPlayingChanged(MusicPlayer.getInstance().isPlaying());
        // The list is loaded before scrollToPlaying so the target position exists.
        refreshList();
        scrollToPlaying();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        if (music != null) {
            queueAdapter.notifyDataSetChanged();
            updateTitle();
            musicTitleView.setText(music.getTitle());
            musicArtistView.setText(music.getArtist());
            // The bar's maximum is the track duration, and onProgressChanged feeds it the player
            // position.
            progressBar.setMax(music.getDuration());
            // A track with id -1 also resets the bar to zero.
            if (music.getId() == -1) {
                progressBar.setProgress(0);
            }
        }
    }

    @Override
    public void refreshList() {
        queueAdapter.setMusicList(MusicPlayer.getInstance().getQueue(false));
        updateTitle();
    }

    private void updateTitle() {
        // The count comes from the adapter and the index from the player. Index 2 in a 5-item
        // queue shows "(3/5)", and an empty queue shows "(0/0)".
        int size = queueAdapter.getItemCount();
        int position = size == 0 ? 0 : MusicPlayer.getInstance().getCurrentIndex() + 1;
        titleView.setText(activity.getString(R.string.playing_queue) + " (" + position + "/" + size + ")");
    }

    public void scrollToPlaying() {
        // Any running fling is stopped first so it does not carry the list away from the jump
        // target.
        recyclerView.stopScroll();
        // An offset of 0 puts the playing row at the top edge.
        layoutManager.scrollToPositionWithOffset(MusicPlayer.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.music_play_pause:
                MusicPlayer.getInstance().togglePlayPause();
                break;
            case R.id.music_play_location:
                // Location, add and delete all show the empty-list toast when the player queue has
                // no items.
                if (MusicPlayer.getInstance().getQueueSize() != 0) {
                    scrollToPlaying();
                    ToastUtils.show(activity, R.string.local_succeed);
                    return;
                }
                ToastUtils.show(activity, R.string.list_is_empty);
                return;
            case R.id.current_list_add:
                if (MusicPlayer.getInstance().getQueueSize() != 0) {
                    ActivityPlaylistSelect.startForSave(activity, MusicPlayer.getInstance().getQueue(false), true);
                    return;
                }
                ToastUtils.show(activity, R.string.list_is_empty);
                return;
            case R.id.current_list_delete:
                if (MusicPlayer.getInstance().getQueueSize() != 0) {
                    // Deletion is handed to a dialog carrying a MusicDeleteTask, which is shown
                    // from the activity's fragment manager.
                    BaseDialog.newInstanceWithData(4, new MusicDeleteTask().setMusicSet(new MusicSet(-9))).show(activity.getSupportFragmentManager(), null);
                    return;
                }
                ToastUtils.show(activity, R.string.list_is_empty);
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the progress bar with the player when the fragment becomes visible again.
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
    }

    private class PlayQueueAdapter extends RecyclerView.Adapter<PlayQueueItemHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<Music> musicList;
        /**
         * 1 in portrait and 2 in landscape. Every row reports this same type, and the inflated
         * layout does not depend on it.
         */
        private int itemViewType;

        public PlayQueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            itemViewType = ScreenUtil.isPortrait(activity) ? 1 : 2;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Any index outside 0..size-1 is ignored. For example, with 5 items a move from 0 to 5
            // does nothing.
            if (musicList == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1 || toPosition >= getItemCount()) {
                return;
            }
            // Both the shown list and the player queue are swapped so that row positions keep
            // matching queue indices.
            Collections.swap(musicList, fromPosition, toPosition);
            MusicPlayer.getInstance().swapQueueItems(fromPosition, toPosition);
            queueChanged = true;
        }

        @Override
        public PlayQueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlayQueueItemHolder(inflater.inflate(R.layout.music_play_fragment_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PlayQueueItemHolder holder, int position) {
            Music music = musicList.get(position);
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.durationView.setText(ImageSaver.formatDuration(music.getDuration()));
            int currentPosition = MusicPlayer.getInstance().getCurrentIndex();
            // Only the row whose position equals the player's current index shows the play state
            // view; every other row hides it.
            if (position == currentPosition) {
                holder.playStateView.setVisibility(View.VISIBLE);
            } else {
                holder.playStateView.setVisibility(View.GONE);
            }
            int flagResId = ImageSaver.getQualityFlagResId(music);
            // The quality flag shows only when flags are enabled in settings and a non-zero
            // drawable id exists for the track.
            boolean hasFlag = QualityUtils.isFlagEnabled() && flagResId != 0;
            ViewUtil.setGone(holder.qualityFlagView, !hasFlag);
            if (hasFlag) {
                holder.qualityFlagView.setImageResource(flagResId);
            }
            holder.music = music;
            // A recycled holder may still carry the 0.8 alpha from a drag, so full opacity is
            // restored on every bind.
            holder.itemView.setAlpha(1f);
        }

        @Override
        public int getItemCount() {
            return musicList != null ? musicList.size() : 0;
        }

        public void setMusicList(List<Music> musicList) {
            this.musicList = musicList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }
    }

    private class PlayQueueItemHolder extends RecyclerView.ViewHolder implements ItemDragListener, View.OnClickListener, View.OnTouchListener {
        ImageView qualityFlagView;
        ImageView dragHandle;
        TextView titleView;
        TextView artistView;
        PlayStateView playStateView;
        TextView durationView;
        View menuView;
        Music music;
        // Retries the refresh until the list is no longer computing its layout
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    // Removing before re-posting keeps at most one pending retry, which polls
                    // every 100 ms until layout finishes.
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        public PlayQueueItemHolder(View itemView) {
            super(itemView);
            qualityFlagView = itemView.findViewById(R.id.music_item_quality_flag);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            durationView = itemView.findViewById(R.id.music_item_duration);
            playStateView = itemView.findViewById(R.id.music_item_state);
            playStateView.setNum(4);
            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applySkin(itemView);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            // A drag that made no accepted swap only restores the alpha.
            if (queueChanged) {
                queueChanged = false;
                // The playing track may have moved during the drag, so the index is recomputed
                // before the title reads it.
                MusicPlayer.getInstance().updateCurrentIndex();
                updateTitle();
                if (!MusicPlayer.getInstance().getPlayMode().isShuffle()) {
                    // The list is reloaded from the player only when shuffle mode is off.
                    refreshList();
                }
                MusicPlayer.getInstance().notifyQueueChanged();
                MusicPlayer.getInstance().postEvent(new PlayRequest(0));
                // Run directly rather than posted; it defers itself only if a layout pass is in
                // progress.
                refreshRunnable.run();
            }
        }

        @Override
        public void onDragStart() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                if (PermissionUtils.isAllowed()) {
                    MusicMenuDialog2.newInstance(music).show(activity.getSupportFragmentManager(), null);
                }
            } else {
                // Plays the tapped row by its current adapter position, which stays correct after
                // swaps.
                MusicPlayer.getInstance().playAt(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN on the handle, and not during a layout pass or
            // item animation. Returning true consumes that touch.
            if (recyclerView.isComputingLayout() || recyclerView.getItemAnimator().isRunning()
                    || event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            if (!recyclerView.getItemAnimator().isRunning()) {
                itemTouchHelper.startDrag(this);
            }
            return true;
        }
    }

}
