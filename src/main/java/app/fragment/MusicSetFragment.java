/*
 * Shows the tracks of one MusicSet in a RecyclerView, with optional header rows, a banner row, an
 * index bar and a floating location view. The set comes from the fragment arguments or falls back
 * to a default, and its id drives most behavior: which header row appears, whether the empty state
 * offers a button and what it opens, whether rows can be dragged (ids above 0), and whether a long
 * press opens the editor (ids below 0). startLoading runs loadData, and onLoadFinished passes the
 * tracks to the adapter, the index controller, the folder header and an AlbumDetailFragment
 * parent. PositionMapper translates between adapter positions and indices in the track list, and
 * every adapter lookup goes through it.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import app.ui.RecyclerEmptyModel;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.FolderHeader;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import dialog.MusicMenuDialog;
import dialog.MusicSetSortDialog;

import helper.AppSettings;
import helper.MusicSetProvider;
import manager.PositionMapper;

import data.MusicDatabase;
import data.QueueOrderSaver;

import player.ImageSaver;
import player.MusicPlayer;

import drag.DragCallback;
import drag.ItemDragListener;
import drag.ItemMoveListener;

import popup.MusicSetPopup;

import task.TaskExecutor;

import util.CollectionUtils;
import util.ToastUtils;

import artwork.ArtworkLoader;

import skin.SkinConfig;
import skin.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicSetFragment extends BaseFragment {
    private RecyclerEmptyModel emptyStateView;
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private RecyclerLocationView locationView;
    private IndexController indexController;
    /**
     * Assigned by restoreMusicSet at the start of onViewCreated. Nearly every other member reads
     * its id, so it has to be set first.
     */
    public MusicSet musicSet;
    private FolderHeader headerView;
    /**
     * Created in onViewCreated and released in onDestroyView. Adapter positions count header and
     * banner rows, while data positions index the track list.
     */
    private PositionMapper positionMapper;

    /**
     * The set is stored under the "set" key, which restoreMusicSet reads back.
     */
    public static MusicSetFragment newInstance(MusicSet musicSet) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflate, Bundle savedInstanceState) {
        restoreMusicSet();
        // Only set -6 gets a FolderHeader. hasHeader() depends on it, so it must be created before
        // setHeaderCount.
        if (musicSet.getId() == -6) {
            headerView = new FolderHeader(activity);
        }
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The constructor flag and setLibrary both come from whether the id is -1.
        positionMapper = new PositionMapper(activity, musicSet.getId() != -1);
        positionMapper.setLibrary(musicSet.getId() == -1);
        // One header row is reserved for the folder header or for the shuffle header of a sortable
        // set. For example, id 5 is sortable and reserves a row, while id -4 is neither and
        // reserves none.
        positionMapper.setHeaderCount(hasHeader() || isSortableSet() ? 1 : 0);
        adapter = new MusicAdapter(inflate);
        recyclerView.setAdapter(adapter);
        emptyStateView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Positive ids and ids -1 and -3 get an empty-state button. Ids -1 and -3 relabel it to
        // rescan and show extra text, and onAddMusicClick sends them to the scan screen instead of
        // track selection.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyStateView.setShowExtraText(true);
                emptyStateView.setButtonText(activity.getString(R.string.rescan_library));
            }
            emptyStateView.setShowButton(true);
            emptyStateView.setButtonClickListener(this::onAddMusicClick);
        }
        // The loading state stays on until onLoadFinished turns it off.
        emptyStateView.setLoading(true);
        if (musicSet.getId() > 0) {
            // Drag reordering is attached only for positive ids. The callback receives
            // isBeyondMusic to tell header rows from track rows.
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback(this::isBeyondMusic));
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        indexController = new IndexController(recyclerView, recyclerIndexBar);
        indexController.setPositionMapper(positionMapper);
        refreshContent();
    }

    /**
     * With one header row, position 0 gives false and position 1 gives true. With no header rows,
     * every position gives true.
     */
    private boolean isBeyondMusic(int position) {
        return position >= this.positionMapper.getHeaderCount();
    }

    private void onAddMusicClick(View view) {
        if (musicSet.getId() == -1 || musicSet.getId() == -3) {
            AndroidUtil.start(activity, ScanMusicActivity.class);
        } else {
            ActivityMusicSelect.open(activity, musicSet);
        }
    }

    /**
     * 恢复专辑信息
     */
    private void restoreMusicSet() {
        // The parcelable written by newInstance. If it is missing, the default set is used, so
        // musicSet is never null after this method.
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
        }
        if (musicSet == null) {
            musicSet = MusicSetProvider.getDefaultSet(activity);
        }
    }

    /**
     * @return 是否含HeaderView
     */
    private boolean hasHeader() {
        return headerView != null;
    }

    private boolean isSortableSet() {
        // True for ids -1, -2, -3, -6 and -11, and for every id of 1 or more. For example, 0 and
        // -4 return false.
        if (musicSet.getId() == -1
                || musicSet.getId() == -6
                || musicSet.getId() == 1
                || musicSet.getId() == -3
                || musicSet.getId() == -2
                || musicSet.getId() == -11
                || musicSet.getId() > 1) {
            return true;
        }
        return false;
    }

    @Override
    public void onViewVisible(View anchor) {
        // Shows the set's popup anchored on the given view.
        new MusicSetPopup(activity, musicSet).show(anchor);
    }

    @Override
    public void bindFloatingButton(CustomFloatingActionButton fabView, RecyclerLocationView location) {
        // The location view passed in may be null. When it is present, it is allowed to show and
        // updateLocationView points it at the highlighted row.
        super.bindFloatingButton(fabView, location);
        this.locationView = location;
        if (this.locationView != null) {
            this.locationView.setAllowShown(true);
        }
        updateLocationView();
    }

    @Override
    protected LoadResult loadData(Object key) {
        LoadResult result = new LoadResult();
        // The result object carries both lists to onLoadFinished.
        result.musics = MusicDatabase.getInstance().getMusicList(musicSet);
        // Only set -6 loads subfolders, looked up by the set's name. For other sets, musicSets
        // stays null.
        if (musicSet.getId() == -6) {
            result.musicSets = MusicDatabase.getInstance().getSubFolders(musicSet.getName());
        }
        return result;
    }

    @Override
    protected void onLoadFinished(Object key, Object result) {
        // Order matters here. setMusics resets the highlight, setPlayingMusic then finds the
        // playing track in the new list, and the empty check uses the mapped item count, which
        // includes any rows the mapper adds beyond the tracks.
        emptyStateView.setLoading(false);
        LoadResult data = (LoadResult) result;
        adapter.setMusics(data.musics);
        musicSet.setCount(CollectionUtils.size(data.musics));
        adapter.setPlayingMusic(MusicPlayer.getInstance().getCurrentMusic());
        if (adapter.getItemCount() == 0) {
            emptyStateView.show();
        } else {
            emptyStateView.showContent();
        }
        indexController.setData(musicSet, adapter.musics);
        if (headerView != null) {
            headerView.setFolders(data.musicSets);
        }
        // Inside an AlbumDetailFragment the summed duration is passed up. For example, tracks of
        // 180000 and 240000 give 420000, in whatever unit getDuration returns, summed in an int.
        Fragment parent = getParentFragment();
        if (parent instanceof AlbumDetailFragment) {
            int time = 0;
            for (Music music : data.musics) {
                time += music.getDuration();
            }
            ((AlbumDetailFragment) parent).setPlayTime(time);
        }
    }

    @Override
    public void refreshContent() {
        // A refresh simply restarts the whole load cycle.
        startLoading();
    }

    /**
     * Reads adapter.selectedPosition, so it expects onViewCreated to have created the adapter. The
     * position is in adapter coordinates.
     */
    public void updateLocationView() {
        if (locationView != null) {
            locationView.attachRecyclerView(recyclerView);
            locationView.setPosition(adapter.selectedPosition);
        }
    }

    public void detachLocationView() {
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
    }

    @Override
    public void onThemeChanged(SkinConfig themeItem) {
        super.onThemeChanged(themeItem);
        if (adapter != null) {
            adapter.applyTheme(themeItem);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the mapper and the index controller and detaches the location view before the
        // base class tears the view down.
        positionMapper.release();
        indexController.release();
        detachLocationView();
        super.onDestroyView();
    }

    /**
     * Carries loadData's output to onLoadFinished. musicSets stays null unless the set id is -6.
     */
    private static class LoadResult {
        ArrayList<Music> musics;
        ArrayList<MusicSet> musicSets;

    }

    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        private List<Music> musics;
        private int primaryTextColor, secondaryTextColor, selectedTextColor;
        /**
         * Adapter position of the highlighted playing row, not a list index. A value of -1 means
         * no row is highlighted.
         */
        private int selectedPosition = -1;
        private SkinConfig theme;
        /**
         * Persists the list order under the set id after each drag step.
         */
        private QueueOrderSaver queueOrderSaver;
        private LayoutInflater inflater;

        MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            queueOrderSaver = new QueueOrderSaver();
        }

        /**
         * The selected colour comes from the theme and the other two from resources. Until this
         * runs, all three colours are 0.
         */
        public void applyTheme(SkinConfig themeItem) {
            this.theme = themeItem;
            this.selectedTextColor = theme.getSecondaryColor();
            this.primaryTextColor = activity.getResources().getColor(R.color.color_text_1);
            this.secondaryTextColor = activity.getResources().getColor(R.color.color_text_2);
            notifyDataSetChanged();
        }

        /**
         * Replacing the list clears the highlight. Callers re-apply it with setPlayingMusic, as
         * onLoadFinished does.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            this.selectedPosition = -1;
            notifyDataSetChanged();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Drag callbacks give adapter positions. If either one maps outside the track list, as
            // header or banner rows may, the move is ignored.
            int fp = positionMapper.toDataPosition(fromPosition);
            int tp = positionMapper.toDataPosition(toPosition);
            if (CollectionUtils.isOutOfBounds(musics, fp) || CollectionUtils.isOutOfBounds(musics, tp)) {
                return;
            }
            // The highlight follows the rows. If row 3 is highlighted and dragged to 4, the
            // highlight becomes 4. If row 4 was highlighted and row 3 moves onto it, the highlight
            // becomes 3.
            if (this.selectedPosition == fromPosition) {
                this.selectedPosition = toPosition;
            } else if (this.selectedPosition == toPosition) {
                this.selectedPosition = fromPosition;
            }
            Collections.swap(musics, fp, tp);
            // A snapshot is handed to the saver, so later swaps on the live list do not change
            // what was saved.
            ArrayList<Music> copy = new ArrayList<>(musics);
            queueOrderSaver.save(copy, musicSet.getId());
        }

        public void setSelectedPosition(int selectedPosition) {
            // A repeated position does nothing. Otherwise the old row is rebound with payload
            // false and the new row with payload true, and out-of-range positions such as -1 are
            // skipped.
            if (this.selectedPosition == selectedPosition) {
                return;
            }
            int oldPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition, false);
            }
            if (this.selectedPosition >= 0 && this.selectedPosition < getItemCount()) {
                notifyItemChanged(this.selectedPosition, true);
            }
        }

        public void setPlayingMusic(Music music) {
            // An empty list or a missing track gives data index -1, which still goes through
            // toAdapterPosition before selection.
            int position = musics == null || musics.isEmpty() ? -1 : musics.indexOf(music);
            position = positionMapper.toAdapterPosition(position);
            setSelectedPosition(position);
            if (locationView != null) {
                locationView.setPosition(position);
            }
        }

        @Override
        public int getItemCount() {
            // The mapper derives the row count from the track count.
            return positionMapper.getAdapterCount(CollectionUtils.size(musics));
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the prebuilt folder header, type 2 is the shuffle header, 5000 is the
            // banner and 0 is a track.
            if (positionMapper.isHeader(position)) {
                if (hasHeader()) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (positionMapper.isBanner(position)) {
                return 5000;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Falls back to the current theme while applyTheme has not run yet.
            SkinConfig theme = this.theme != null ? this.theme : ThemeManager.getInstance().getCurrentTheme();
            // Banner rows only take the theme and skip applySkin and track binding.
            if (holder.getItemViewType() == 5000) {
                ((PositionMapper.BannerHolder) holder).bindTheme(theme);
                return;
            }
            ThemeManager.getInstance().applySkin(holder.itemView, theme, MusicSetFragment.this);
            // The folder header view is already built, so it only gets the skin.
            if (holder.getItemViewType() == 1) {
                return;
            }
            if (holder.getItemViewType() == 2) {
                ShuffleHeaderHolder headerHolder = (ShuffleHeaderHolder) holder;
                headerHolder.bindCount(CollectionUtils.size(musics));
                return;
            }
            // The track is fetched by data index, but the highlight is compared in adapter
            // coordinates.
            Music music = musics.get(positionMapper.toDataPosition(position));
            ((MusicViewHolder) holder).bind(music, position == selectedPosition);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            if (viewType == 5000) {
                return new PositionMapper.BannerHolder(positionMapper.inflateBanner(R.layout.layout_native_banner_item));
            } else if (viewType == 1) {
                // Every type-1 row wraps the same header view instance.
                return new EmptyHolder(headerView.getView());
            } else if (viewType == 2) {
                return new ShuffleHeaderHolder(inflater.inflate(R.layout.fragment_music_item_random, parent, false));
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_item, parent, false));
        }
    }

    private class ShuffleHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView sortButton;
        private TextView countView;

        public ShuffleHeaderHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.music_item_shuffle_count);
            sortButton = itemView.findViewById(R.id.music_item_sort_by);
            // The sort button shows for ids -1, -3 and -6 and for ids of 1 or more. Ids -2 and -11
            // count as sortable in isSortableSet but get no button here.
            sortButton.setVisibility(musicSet.getId() == -1 || musicSet.getId() == -3 || musicSet.getId() == -6 || musicSet.getId() >= 1 ?
                    View.VISIBLE : View.GONE);
            sortButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bindCount(int count) {
            countView.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            // The sort button opens the sort dialog. A tap anywhere else on the row plays the
            // whole list shuffled.
            if (v == sortButton) {
                MusicSetSortDialog.newInstance(musicSet).show(getDialogFragmentManager(), null);
            } else {
                enqueueAll();
            }
        }
    }

    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemDragListener,
            View.OnLongClickListener {
        ImageView coverView;
        View menuButton;
        TextView titleView, extraView, durationView;
        PlayStateView playStateView;
        Music music;

        MusicViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            durationView = itemView.findViewById(R.id.music_item_duration);
            playStateView = itemView.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            // Only negative ids get the long-press editor. Positive ids use drag reordering, which
            // is attached in onViewCreated.
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onDragStart() {
            // Dimmed to 0.6 while dragged and restored to full opacity in onDragEnd.
            itemView.setAlpha(0.6f);
        }

        public void bind(Music music, boolean playing) {
            // cover
            this.music = music;
            ArtworkLoader.loadMusic(coverView, music);
            // title
            titleView.setText(music.getTitle());
            // extra
            extraView.setText(music.getArtist());
            // duration
            durationView.setText(ImageSaver.formatDuration(music.getDuration()));
            //state
            updatePlayState(playing);
        }

        public void updatePlayState(boolean selected) {
            // A selected row shows the play-state view in place of the duration and uses the theme
            // colour for both text lines.
            playStateView.setVisibility(selected);
            durationView.setVisibility(selected ? View.GONE : View.VISIBLE);
            if (selected) {
                titleView.setTextColor(adapter.selectedTextColor);
                extraView.setTextColor(adapter.selectedTextColor);
            } else {
                titleView.setTextColor(adapter.primaryTextColor);
                extraView.setTextColor(adapter.secondaryTextColor);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog dialog = MusicMenuDialog.newInstance(musicSet, music);
                dialog.show(getDialogFragmentManager(), null);
            } else {
                // The player receives a copy, so later drag swaps on adapter.musics do not reorder
                // its queue.
                ArrayList<Music> copyList = new ArrayList<>(adapter.musics);
                // The single-track setting plays only this track. Otherwise the whole list plays
                // from this track, with mode 1 if the player screen will open and mode 2 if not.
                if (AppSettings.getInstance().isClickPlaySingle()) {
                    MusicPlayer.getInstance().playSingle(music, 1);
                } else {
                    int mode = AppSettings.getInstance().isClickOpenPlayer() ? 1 : 2;
                    MusicPlayer.getInstance().playList(musicSet, copyList, music, mode);
                }
                if (AppSettings.getInstance().isClickOpenPlayer()) {
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true so the long press is consumed and no click follows.
            ActivityEdit.open(activity, MusicSetFragment.this.musicSet, music);
            return true;
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public void onMusicChanged(Music music) {
        // Ids -2 and -11 reload their list 500 ms after the playing track changes. Every set then
        // updates its highlight.
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (recyclerView != null) {
                recyclerView.postDelayed(this::startLoading, 500);
            }
        }
        executeTask(new TaskExecutor.NamedTask("updateMusicSelection") {
            @Override
            public void run() {
                adapter.setPlayingMusic(music);
            }
        }, true);
    }

    public void enqueueAll() {
        // An empty list shows a toast. Otherwise the player gets a copy of the list to play
        // shuffled.
        int length = CollectionUtils.size(adapter.musics);
        if (length == 0) {
            ToastUtils.show(activity, R.string.list_is_empty);
            return;
        }
        ArrayList<Music> copyList = new ArrayList<>(adapter.musics);
        MusicPlayer.getInstance().playShuffled(musicSet, copyList);
    }

}
