/*
 * Lists playlists: four built-in sets named favorite, last added, recently played and top tracks,
 * then the user's own playlists, with an optional shuffle header on top. refreshContent shows the
 * list cached in PrefUtil at once and then starts a load; loadData builds the fresh list, rewrites
 * the cache and hands it to onLoadFinished, which feeds the adapter. Dragging reorders rows
 * through an ItemTouchHelper and saves the new order on a background thread. A PlaylistEvent
 * reloads everything, and a track change refreshes three built-in sets after a short delay.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import app.ui.RecyclerEmptyModel;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import dialog.MusicSetMenuDialog2;
import dialog.NewPlaylistDialog;

import menu.PopupMenuHelper;

import helper.MusicSetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDatabase;

import drag.DragCallback;
import drag.ItemDragListener;
import drag.ItemMoveListener;
import recycler.MusicItemAnimator;

import util.CollectionUtils;
import util.PrefUtil;
import util.TaskRunner;

import event.PlaylistEvent;

import artwork.ArtworkLoader;
import artwork.DefaultArtwork;

import skin.SkinConfig;
import skin.ThemeManager;

public class PlaylistFragment extends BaseFragment {

    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private RecyclerEmptyModel emptyView;
    /**
     * When true, adapter position 0 is the shuffle header and every list index is one less than
     * its adapter position.
     */
    private boolean showRandomItem;

    /**
     * The flag travels in the arguments bundle so it survives fragment recreation; readArguments
     * restores it in onViewCreated.
     */
    public static PlaylistFragment newInstance(boolean showRandom) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showRandomItem", showRandom);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            showRandomItem = bundle.getBoolean("showRandomItem", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onEventReceived(Object event) {
        if (event instanceof PlaylistEvent) {
            refreshContent();
        }
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        readArguments();
        recyclerView = contentView.findViewById(R.id.recyclerview);
        recyclerView.setTag(getFragmentManager());
        adapter = new PlaylistAdapter(inflater);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new MusicItemAnimator());
        recyclerView.setAdapter(adapter);
        emptyView = new RecyclerEmptyModel(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        // The list stays in the loading state until onLoadFinished clears it.
        emptyView.setLoading(true);
        // With the header shown, positions 1 to 4 hold the built-in sets and only position 5
        // onward can be dragged; without it, dragging starts at position 4.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragCallback(new DragCallback.DraggableCheck() {
            @Override
            public boolean isDraggable(int position) {
                // The built-in sets (and the shuffle header) at the top stay in place
                return position > (showRandomItem ? 4 : 3);
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        refreshContent();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setPlaylistPageShown(true);
        }
    }

    /**
     * Runs for both the cached list and the fresh load, so the adapter may be filled twice per
     * refresh. The unchecked cast relies on both sources holding MusicSet lists.
     */
    @Override
    protected void onLoadFinished(Object key, Object playlists) {
        emptyView.setLoading(false);
        if (adapter != null) {
            adapter.setItems((List<MusicSet>) playlists);
        }
    }

    @Override
    public void onViewVisible(View v) {
        new PopupMenuHelper(activity).show(v);
    }

    /**
     * After 500 ms, re-queries list items 1 to 3, which loadData fills with the last-added,
     * recently-played and top-tracks sets, and redraws their rows; the favorite set at index 0 is
     * left alone. The notified positions add one when the header is shown, e.g. item 1 is redrawn
     * at position 2.
     */
    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        TaskRunner.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (adapter.getItemCount() > 3) {
                    MusicDatabase.getInstance().refreshMusicSet(adapter.items.get(1));
                    MusicDatabase.getInstance().refreshMusicSet(adapter.items.get(2));
                    MusicDatabase.getInstance().refreshMusicSet(adapter.items.get(3));
                    adapter.notifyItemChanged(showRandomItem ? 2 : 1);
                    adapter.notifyItemChanged(showRandomItem ? 3 : 2);
                    adapter.notifyItemChanged(showRandomItem ? 4 : 3);
                }
            }
        }, 500);
    }

    @Override
    public void refreshContent() {
        // Show the cached list right away, then reload
        List<MusicSet> sets = (List<MusicSet>) PrefUtil.get("FragmentPlayList_cache", true);
        // An empty or missing cache keeps the loading state until startLoading delivers.
        if (sets != null && !sets.isEmpty()) {
            onLoadFinished(null, sets);
        }
        startLoading();
    }

    /**
     * Builds the list in a fixed order that the position rules in this class depend on: four
     * built-in sets, each refreshed from the database and renamed, then the user playlists from
     * getPlaylists(false). A copy of the full list is cached for the next refreshContent.
     */
    @Override
    protected List<MusicSet> loadData(Object extra) {
        MusicSet favorite = MusicSetProvider.getFavoriteSet(activity);
        MusicDatabase.getInstance().refreshMusicSet(favorite);
        MusicSet last = MusicSetProvider.getLastAddedSet(activity);
        MusicDatabase.getInstance().refreshMusicSet(last);
        MusicSet recent = MusicSetProvider.getRecentlyPlayedSet(activity);
        MusicDatabase.getInstance().refreshMusicSet(recent);
        MusicSet top = MusicSetProvider.getTopTracksSet(activity);
        MusicDatabase.getInstance().refreshMusicSet(top);
        favorite.setName(getString(R.string.favorite));
        last.setName(getString(R.string.last_added));
        recent.setName(getString(R.string.recently_played));
        top.setName(getString(R.string.my_top_tracks));
        List<MusicSet> data = MusicDatabase.getInstance().getPlaylists(false);
        List<MusicSet> sets = new ArrayList<>(4 + data.size());
        sets.add(favorite);
        sets.add(last);
        sets.add(recent);
        sets.add(top);
        sets.addAll(data);
        PrefUtil.put("FragmentPlayList_cache", new ArrayList<>(sets));
        return sets;
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        if (adapter != null) {
            // A full rebind lets onBindViewHolder reapply the skin to every visible row.
            adapter.notifyDataSetChanged();
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ItemMoveListener {

        /**
         * Backing list, either the cached one or a freshly loaded one; null until the first
         * setItems.
         */
        private List<MusicSet> items;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Receives adapter positions during a drag and ignores a missing list or out-of-range
         * positions. With the header shown, dragging position 6 to 5 swaps list items 5 and 4.
         * Every set, built-ins included, is then renumbered 1 to n, and a copy is persisted so the
         * background write never sees later changes to items.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (items == null || (fromPosition < 0 || fromPosition >= getItemCount()) || (toPosition < 0 || toPosition >= getItemCount())) {
                return;
            }
            // Adapter positions include the shuffle header when it is shown
            if (showRandomItem) {
                fromPosition = fromPosition - 1;
                toPosition = toPosition - 1;
            }
            Collections.swap(items, fromPosition, toPosition);
            final List<MusicSet> copy = new ArrayList<>(items);
            int sort = 0;
            for (MusicSet set : copy) {
                set.setSort(++sort);
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDatabase.getInstance().updatePlaylistSort(copy);
                }
            });
        }

        public void setItems(List<MusicSet> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * The header row is counted only when there is at least one set, so an empty list shows no
         * rows at all.
         */
        @Override
        public int getItemCount() {
            int count = CollectionUtils.size(items);
            if (count > 0 && showRandomItem) {
                count = count + 1;
            }
            return count;
        }

        /**
         * Type 0 is the shuffle header, type 1 a built-in set and type 2 a user playlist; types 1
         * and 2 share one holder and layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (showRandomItem) {
                if (position == 0) {
                    return 0;
                }
                if (position < 5) {
                    return 1;
                }
            } else {
                if (position < 4) {
                    return 1;
                }
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The skin is applied on every bind because recycled rows may still carry an older
            // theme.
            ThemeManager.getInstance().applySkin(holder.itemView);
            // The header count is the full list size, built-in sets included.
            if (holder.getItemViewType() == 0) {
                ((ShuffleItemHolder) holder).bindCount(CollectionUtils.size(items));
                return;
            }
            MusicSet set = items.get(showRandomItem ? position - 1 : position);
            ((PlaylistItemHolder) holder).bind(set);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new ShuffleItemHolder(inflater.inflate(R.layout.fragment_album_item_random, parent, false));
            }
            return new PlaylistItemHolder(inflater.inflate(R.layout.fragment_playlist_item, parent, false));
        }
    }

    private class PlaylistItemHolder extends RecyclerView.ViewHolder implements ItemDragListener, View.OnClickListener {

        ImageView coverImage;
        View menuButton;
        TextView titleText;
        TextView extraText;
        MusicSet set;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            extraText = itemView.findViewById(R.id.music_item_extra);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDragEnd() {
            itemView.setAlpha(1f);
        }

        /**
         * Fades the row while it is lifted; onDragEnd restores full opacity.
         */
        @Override
        public void onDragStart() {
            itemView.setAlpha(0.6f);
        }

        /**
         * Alpha is reset because a recycled row may still be faded from a drag. The four listed
         * ids load a fixed resource image, while every other set goes through loadSetArtwork with
         * DefaultArtwork's resource for its id as the fallback.
         */
        public void bind(MusicSet set) {
            this.set = set;
            itemView.setAlpha(1f);
            titleText.setText(set.getName());
            extraText.setText(MusicSetProvider.formatSongCount(set.getMusicCount()));
            if (set.getId() == 1
                    || set.getId() == -3
                    || set.getId() == -2
                    || set.getId() == -11) {
                ArtworkLoader.loadResource(coverImage, DefaultArtwork.getDefaultResource(set.getId()));
            } else {
                ArtworkLoader.loadSetArtwork(coverImage, set, DefaultArtwork.getDefaultResource(set.getId()), false);
            }
        }

        /**
         * The menu button opens MusicSetMenuDialog2 for the row's set; a tap anywhere else on the
         * row opens the set in ActivityAlbumMusic.
         */
        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicSetMenuDialog2.newInstance(set).show(getDialogFragmentManager(), null);
            } else {
                ActivityAlbumMusic.start(activity, set, false, true);
            }
        }
    }

    private class ShuffleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView shuffleNameText;
        private TextView shuffleCountText;
        private ImageView sortButton;

        public ShuffleItemHolder(View view) {
            super(view);
            shuffleNameText = view.findViewById(R.id.music_item_shuffle_name);
            shuffleCountText = view.findViewById(R.id.music_item_shuffle_count);
            sortButton = view.findViewById(R.id.music_item_sort_by);
            // The header's sort button is given an add icon and opens NewPlaylistDialog.
            sortButton.setImageResource(R.drawable.vector_add);
            shuffleNameText.setText(R.string.playlists);
            sortButton.setOnClickListener(this);
        }

        public void bindCount(int count) {
            shuffleCountText.setText("(" + count + ")");
        }

        @Override
        public void onClick(View v) {
            if (v == sortButton) {
                NewPlaylistDialog.newInstance(0).show(getDialogFragmentManager(), null);
            }
        }
    }
}
