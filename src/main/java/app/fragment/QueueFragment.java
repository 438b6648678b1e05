/*
 * Shows the play queue as its own page. A toolbar shows the title with the playing position and
 * size and offers save and clear menu actions. A location index view is attached to the list, and
 * rows are reordered by dragging a handle. Reordering follows the same pattern as the mini player
 * queue: each swap updates both the adapter list and the player queue and sets orderChanged.
 * onDragEnd always recomputes the index and notifies the player, but it refreshes rows and posts a
 * PlayRequest only after an actual swap. refreshList reloads from the player, shows or hides the
 * location view, updates the title and calls the optional refresh listener. onViewCreated must run
 * first because updateTitle uses the toolbar, location view and app bar it finds.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.Collections;
import java.util.List;

import base.BaseFragment;

import dialog.BaseDialog;
import dialog.MusicMenuDialog2;

import task.MusicDeleteTask;

import helper.ToolbarUtil;

import player.ImageSaver;
import player.MusicPlayer;

import drag.DragCallback;
import drag.ItemDragListener;
import drag.ItemMoveListener;

import utils.PermissionUtils;
import util.ScreenUtil;
import utils.StatusBarUtil;
import util.ToastUtils;

import event.PlayRequest;

import skin.ThemeManager;

public class QueueFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {
    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerLocationView locationView;
    private MusicRecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private QueueAdapter queueAdapter;
    /**
     * Set by onItemMove, cleared at drag start and after onDragEnd has handled it.
     */
    private boolean orderChanged;
    /**
     * Optional callback invoked at the end of refreshList; when null it is skipped.
     */
    private QueueRefreshListener refreshListener;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    private void scrollToPlaying() {
        // An offset of 0 places the playing row at the top of the list.
        layoutManager.scrollToPositionWithOffset(MusicPlayer.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    private void updateTitle() {
        int size = MusicPlayer.getInstance().getQueueSize();
        int position = MusicPlayer.getInstance().getCurrentIndex();
        // The location view receives the zero-based index before it is turned into the one-based
        // label. Index 0 of 3 shows "(1/3)".
        locationView.setPosition(position);
        position = size == 0 ? 0 : position + 1;
        toolbar.setTitle(activity.getString(R.string.playing_queue) + " (" + position + "/" + size + ")");
        // An empty queue expands the app bar with animation so the header stays visible above the
        // empty view.
        if (size == 0) {
            appBarLayout.setExpanded(true, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    public void onUpdateState() {
        updateTitle();
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The status bar spacer is sized only when the host is ActivityMusicQueue.
        if (activity instanceof ActivityMusicQueue) {
            StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        }
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.playing_queue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ToolbarUtil.applyMenuStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(this);

        appBarLayout = view.findViewById(R.id.appbar_layout);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(view.findViewById(R.id.layout_list_empty));
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        queueAdapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(queueAdapter);

        locationView = view.findViewById(R.id.recyclerview_location);
        // Attached here and detached in onDestroyView, so the location view does not keep the
        // destroyed list.
        locationView.attachRecyclerView(recyclerView);

        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // onUpdateState sets the title early. refreshList then sets it again once the adapter
        // holds the queue, and scrolling follows so the target row exists.
        onUpdateState();
        refreshList();
        scrollToPlaying();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            queueAdapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    @Override
    public void refreshList() {
        queueAdapter.setMusicList(MusicPlayer.getInstance().getQueue(false));
        // The location view is allowed to show only when the list has at least one row.
        locationView.setAllowShown(queueAdapter.getItemCount() > 0);
        updateTitle();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Without permission the click is consumed and nothing happens; both actions also
                // refuse an empty list with a toast.
                if (!PermissionUtils.isAllowed()) {
                    return true;
                }
                if (queueAdapter.getItemCount() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return true;
                }
                ActivityPlaylistSelect.startForSave(activity, MusicPlayer.getInstance().getQueue(false), true);
                break;
            case R.id.menu_clear:
                if (!PermissionUtils.isAllowed()) {
                    return true;
                }
                if (queueAdapter.getItemCount() == 0) {
                    ToastUtils.show(activity, R.string.list_is_empty);
                    return true;
                }
                // The delete dialog carrying the MusicDeleteTask is shown through
                // getDialogFragmentManager rather than the activity's manager.
                BaseDialog.newInstanceWithData(4, new MusicDeleteTask().setMusicSet(new MusicSet(-9))).show(getDialogFragmentManager(), null);
                break;
        }
        return true;
    }

    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<Music> musicList;
        private int columnCount;
        private int playingColor;
        private int titleColor;
        private int subtitleColor;

        QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // 1 in portrait and 2 in landscape, returned as the view type of every row.
            columnCount = ScreenUtil.isPortrait(activity) ? 1 : 2;
            // The three colors are read once when the adapter is built, so later theme changes
            // take effect only when a new adapter is made.
            playingColor = ThemeManager.getInstance().getCurrentTheme().getSecondaryColor();
            titleColor = activity.getResources().getColor(R.color.color_text_1);
            subtitleColor = activity.getResources().getColor(R.color.color_text_2);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musicList == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1 || toPosition >= getItemCount()) {
                return;
            }
            Collections.swap(musicList, fromPosition, toPosition);
            MusicPlayer.getInstance().swapQueueItems(fromPosition, toPosition);
            orderChanged = true;
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }

        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            Music music = musicList.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.extraView.setText(music.getArtist());
            holder.durationView.setText(ImageSaver.formatDuration(music.getDuration()));
            int playingIndex = MusicPlayer.getInstance().getCurrentIndex();
            // Both branches set every colour and visibility, because recycled holders keep the
            // state of the last row they showed. The playing row uses the accent colour, shows the
            // play state and hides the duration.
            if (position == playingIndex) {
                holder.titleView.setTextColor(playingColor);
                holder.extraView.setTextColor(playingColor);
                holder.playStateView.setVisibility(true);
                holder.durationView.setVisibility(View.GONE);
            } else {
                holder.titleView.setTextColor(titleColor);
                holder.extraView.setTextColor(subtitleColor);
                holder.playStateView.setVisibility(false);
                holder.durationView.setVisibility(View.VISIBLE);
            }
            // The skin is reapplied on each bind after the colours above are set.
            ThemeManager.getInstance().applySkin(holder.itemView);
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
            return columnCount;
        }
    }

    private class QueueItemHolder extends RecyclerView.ViewHolder implements ItemDragListener, View.OnClickListener, View.OnTouchListener {
        ImageView dragHandle;
        TextView titleView;
        TextView extraView;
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
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        @SuppressLint("ClickableViewAccessibility")
        QueueItemHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            durationView = itemView.findViewById(R.id.music_item_duration);
            playStateView = itemView.findViewById(R.id.music_item_state);

            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
            // Unlike the swap-dependent steps below, the index update, title and queue
            // notification run at every drag end, even with no move.
            MusicPlayer.getInstance().updateCurrentIndex();
            updateTitle();
            if (!MusicPlayer.getInstance().getPlayMode().isShuffle()) {
                // The activity is told its data changed only when shuffle mode is off.
                activity.onDataChanged();
            }
            MusicPlayer.getInstance().notifyQueueChanged();
            if (orderChanged) {
                orderChanged = false;
                // The rows are refreshed and the PlayRequest posted only when at least one swap
                // was accepted during this drag.
                refreshRunnable.run();
                MusicPlayer.getInstance().postEvent(new PlayRequest(0));
            }
        }

        @Override
        public void onDragStart() {
            // Cleared at the start so a stale flag from an earlier drag cannot trigger the
            // refresh.
            orderChanged = false;
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                // Unlike the mini player queue, the track menu opens here without a permission
                // check.
                MusicMenuDialog2.newInstance(music).show(getDialogFragmentManager(), null);
            } else {
                MusicPlayer.getInstance().playAt(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN on the handle, and not during a layout pass or
            // item animation. The touch is consumed once the drag begins.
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

    public interface QueueRefreshListener {
        void onRefresh();
    }

}
