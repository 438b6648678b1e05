/*
 * Shows one kind of music set (albums, artists, genres or folders, chosen by setId) as a list or a
 * grid in a RecyclerView with an index bar. Loading starts from onViewCreated, from refreshContent
 * and on folder-visibility or music-set change events. loadData fetches the sets from
 * MusicDatabase, and onLoadFinished hands them to the adapter, switches the empty view, updates
 * the index and restores the scroll position. The view mode from AppSettings selects a
 * LinearLayoutManager or a GridLayoutManager with 2 to 4 columns, and updateItemPadding keeps one
 * spacing decoration matched to the column count and orientation. An optional shuffle header at
 * adapter position 0 shifts every album index by one, and the scroll position is saved per setId
 * before an item is opened.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SpacingItemDecoration;
import com.prisario.music.view.adapter.BaseViewHolder;
import com.prisario.music.view.index.IndexController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import artwork.ArtworkLoader;
import artwork.ArtworkOptions;

import base.BaseFragment;

import data.MusicDatabase;

import helper.AppSettings;
import helper.DialogUtil;
import helper.IndexOptions;
import helper.MusicSetProvider;

import java.io.File;
import java.util.List;

import dialog.MusicSetMenuDialog2;
import menudialog.SortArtistDialog;
import menudialog.SortFolderDialog;
import menudialog.SortGenreDialog;
import dialog.SortMenuDialog;

import event.FolderVisibilityEvent;
import event.MusicSetChangedEvent;

import popup.AlbumPopupMenu;

import skin.SkinConfig;
import skin.ThemeManager;

import app.ui.RecyclerEmptyModel;

import util.CollectionUtils;
import util.DensityUtil;
import util.FolderUtils;
import utils.PermissionUtils;
import util.PrefUtil;
import util.ViewUtil;

public class AlbumListFragment extends BaseFragment {

    /**
     * The kind of set listed; the header titles map -5, -4, -8 and -6 to albums, artists, genres
     * and folders. -5 is the default both here and when the argument is missing. The value is also
     * the suffix of the scroll-position preference keys.
     */
    public int setId = -5;
    /**
     * When true, the adapter puts a shuffle header at position 0. It spans every grid column and
     * shifts album indices by one.
     */
    private boolean showRandomItem;

    private AlbumAdapter adapter;
    private RecyclerEmptyModel emptyStateView;
    /**
     * Replaced by updateLayoutManager. saveScrollPosition and restoreScrollPosition use whichever
     * manager is current.
     */
    private RecyclerView.LayoutManager layoutManager;
    private MusicRecyclerView recyclerView;
    private IndexController indexController;

    /**
     * Kept so the previous spacing decoration can be removed before a new one is added.
     * RecyclerView applies every added decoration, so without the removal the spacing would stack
     * up on each mode or orientation change.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * readArguments reads these values back in onViewCreated.
     */
    public static AlbumListFragment newInstance(int setId, boolean showRandomItem) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("setId", setId);
        arguments.putBoolean("showRandomItem", showRandomItem);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            setId = bundle.getInt("setId", -5);
            showRandomItem = bundle.getBoolean("showRandomItem", false);
        }
    }

    /**
     * Each setId has its own pair of keys. GridLayoutManager extends
     * LinearLayoutManager, so the restore works in grid mode as well.
     */
    private void restoreScrollPosition() {
        // Both values must be present. Each is cast to Integer, matching the ints
        // saveScrollPosition stores.
        Object savedPosition = PrefUtil.get("FragmentAlbum_lastPosition" + setId, true);
        Object savedOffset = PrefUtil.get("FragmentAlbum_lastOffset" + setId, true);
        if (savedPosition != null && savedOffset != null) {
            int position = (Integer) savedPosition;
            int offset = (Integer) savedOffset;
            if (this.layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) this.layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    private void saveScrollPosition() {
        // The first attached child gives the adapter position, and its top edge is the offset that
        // restore uses. Position 0 with top 0, the very start of the list, is not written, so any
        // earlier saved pair stays.
        View firstChild = this.layoutManager.getChildAt(0);
        if (firstChild != null) {
            int top = firstChild.getTop();
            int position = this.layoutManager.getPosition(firstChild);
            if (top != 0 || position != 0) {
                PrefUtil.put("FragmentAlbum_lastOffset" + setId, top);
                PrefUtil.put("FragmentAlbum_lastPosition" + setId, position);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // Both events can change what loadData returns, so the whole list is reloaded.
        if ((event instanceof FolderVisibilityEvent) || (event instanceof MusicSetChangedEvent)) {
            startLoading();
        }
    }

    @Override
    public void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Must run before the adapter and layout manager are set up, because both depend on setId
        // and showRandomItem.
        readArguments();
        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new AlbumAdapter(layoutInflater);
        // The adapter already exists here because updateLayoutManager sets its grid mode.
        updateLayoutManager();
        this.recyclerView.setAdapter(this.adapter);
        this.emptyStateView = new RecyclerEmptyModel(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.emptyStateView.setShowExtraText(true);
        this.emptyStateView.setShowButton(true);
        this.emptyStateView.setButtonText(this.activity.getString(R.string.rescan_library));
        this.emptyStateView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-state button opens the library rescan screen.
                AndroidUtil.start(AlbumListFragment.this.activity, ScanMusicActivity.class);
            }
        });
        // Shows loading until onLoadFinished delivers the first result.
        this.emptyStateView.setLoading(true);
        RecyclerIndexBar recyclerIndexBar = view.findViewById(R.id.recyclerview_index);
        this.indexController = new IndexController(this.recyclerView, recyclerIndexBar);
        IndexOptions indexOptions = new IndexOptions();
        // The header count matches the adapter: 1 when the shuffle header is shown, otherwise 0.
        indexOptions.setHeaderCount(this.showRandomItem ? 1 : 0);
        this.indexController.setOptions(indexOptions);
        refreshContent();
        if (this.activity instanceof MainActivity){
            ((MainActivity) this.activity).setBottomBarEnabled(true);
        }
    }

    @Override
    protected void onLoadFinished(Object key, Object data) {
        this.emptyStateView.setLoading(false);
        // data is the AlbumData built by loadData.
        AlbumData albumData = (AlbumData) data;
        // An empty list shows the empty state. getItemCount returns 0 for no albums even when the
        // header is enabled, so the header never appears on its own.
        if (this.adapter != null) {
            this.adapter.setAlbums(albumData.albums);
            if (this.adapter.getItemCount() == 0) {
                this.emptyStateView.show();
            } else {
                this.emptyStateView.showContent();
            }
            this.indexController.update(this.setId, albumData.albums);
        }
        // Runs after the new data is bound, so the saved position refers to real rows.
        restoreScrollPosition();
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // Only the grid has orientation-dependent padding; the list uses zero padding in both
        // orientations.
        if (this.adapter != null && this.adapter.gridMode) {
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
            }
            RecyclerView.LayoutManager currentLayoutManager = this.recyclerView.getLayoutManager();
            if (currentLayoutManager instanceof GridLayoutManager) {
                // The span count comes from the live grid manager, and updateItemPadding reads
                // isLandscape to choose the spacing.
                updateItemPadding(((GridLayoutManager) currentLayoutManager).getSpanCount());
            }
        }
    }

    @Override
    public void onViewVisible(View view) {
        // Opens this set type's popup menu anchored to the given view, passing the albums
        // currently held by the adapter.
        new AlbumPopupMenu(this.activity, this, this.setId, this.adapter.albums).show(view);
    }

    @Override
    public void refreshContent() {
        startLoading();
    }

    @Override
    protected AlbumData loadData(Object key) {
        AlbumData albumData = new AlbumData();
        albumData.albums = MusicDatabase.getInstance().getMusicSets(this.setId);
        if (this.setId == -6) {
            if (AppSettings.getInstance().getBoolean("show_directory", true)) {
                albumData.albums.add(MusicSetProvider.createDirectorySet(this.activity));
            }
            if (AppSettings.getInstance().getBoolean("show_hidden_folders", true)) {
                albumData.albums.add(MusicSetProvider.createHiddenFoldersSet(this.activity));
            }
        }
        MusicDatabase.getInstance().setSelectedSet(-1);
        return albumData;
    }

    @Override
    public void onDestroyView() {
        // Releases the index controller before the base class tears down the view.
        this.indexController.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    /**
     * View modes 1, 2 and 3 become grids of 2, 3 and 4 columns; any other value gives a vertical
     * list. Folders are forced to mode 0, so they are always a list. Nothing happens until
     * recyclerView exists.
     */
    public void updateLayoutManager() {
        int viewMode;
        if (this.recyclerView != null) {
            if (this.setId == -6) {
                viewMode = 0;
            } else {
                viewMode = AppSettings.getInstance().getViewMode(this.setId);
            }
            // The old decoration is dropped first. updateItemPadding adds a new one only in grid
            // mode, so a list ends up with none.
            if (this.itemDecoration != null) {
                this.recyclerView.removeItemDecoration(this.itemDecoration);
                this.itemDecoration = null;
            }
            if (viewMode == 1 || viewMode == 2 || viewMode == 3) {
                final int spanCount = viewMode + 1;
                updateItemPadding(spanCount);
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, spanCount);
                if (this.showRandomItem) {
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // With the header on, position 0 takes the full row. In a 3-column
                            // grid, for example, the header uses 3 spans and each album uses 1.
                            return position == 0 ? gridLayoutManager.getSpanCount() : 1;
                        }
                    });
                }
                this.layoutManager = gridLayoutManager;
                this.adapter.setGridMode(true);
            } else {
                // List mode clears any padding that a grid set earlier.
                this.recyclerView.setPadding(0, 0, 0, 0);
                this.layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
                this.adapter.setGridMode(false);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
        }
    }

    /**
     * Spacing for spanCount columns. In landscape the spacing, bottom padding and side padding
     * are all 4dp × (8 − spanCount), e.g. 3 columns gives 20dp, so fewer columns get wider gaps. In
     * portrait the spacing is 2dp, the bottom padding 2dp and the side padding 8dp. The decoration
     * is kept in a field so it can be removed later.
     */
    private void updateItemPadding(int spanCount) {
        int spacing;
        int bottomPadding;
        int sidePadding;
        if (this.isLandscape) {
            // With 2 columns this is 4dp × 6 = 24dp, and with 4 columns it is 16dp.
            spacing = DensityUtil.dp2px(this.activity, 4.0f) * (8 - spanCount);
            sidePadding = spacing;
            bottomPadding = spacing;
        } else {
            spacing = DensityUtil.dp2px(this.activity, 2.0f);
            bottomPadding = DensityUtil.dp2px(this.activity, 2.0f);
            sidePadding = DensityUtil.dp2px(this.activity, 8.0f);
        }
        // The header offset is 1 when the shuffle header occupies position 0, matching the
        // adapter.
        this.itemDecoration = new SpacingItemDecoration(spacing, bottomPadding).setHeaderOffset(this.showRandomItem ? 1 : 0);
        this.recyclerView.setPadding(sidePadding, 0, sidePadding, bottomPadding);
        this.recyclerView.addItemDecoration(this.itemDecoration);
    }

    @Override
    public void onThemeChanged(SkinConfig skinConfig) {
        super.onThemeChanged(skinConfig);
        if (this.adapter != null) {
            // Rebinding reapplies the skin to the rows, because onBindViewHolder calls applySkin.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Result of loadData, handed to onLoadFinished.
     */
    private static class AlbumData {
        List<MusicSet> albums;
    }

    /**
     * View types: 0 is the shuffle header, 1 a list row and 2 a grid cell.
     */
    private class AlbumAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        private List<MusicSet> albums;
        private boolean gridMode;
        private LayoutInflater inflater;

        AlbumAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
        }

        public void setAlbums(List<MusicSet> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            int size = CollectionUtils.size(this.albums);
            // The header row is added only when there is at least one album. For example, 10
            // albums with the header give 11 rows, and no albums give 0.
            return (size <= 0 || !AlbumListFragment.this.showRandomItem) ? size : size + 1;
        }

        @Override
        public long getItemId(int i) {
            // Item ids are just positions, so they do not stay with an album when the data
            // changes.
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            if (AlbumListFragment.this.showRandomItem && i == 0) {
                return 0;
            }
            // Grid mode is read on each call, so rows change layout only when they are rebound
            // after setGridMode.
            return this.gridMode ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder, int i) {
            // The skin is applied on every bind, so recycled views pick up the current theme.
            ThemeManager.getInstance().applySkin(viewHolder.itemView);
            // The header shows the album count, not the row count.
            if (viewHolder.getItemViewType() == 0) {
                ((ShuffleHeaderViewHolder) viewHolder).bindCount(CollectionUtils.size(this.albums));
                return;
            }
            ((AlbumViewHolder) viewHolder).bindMusicSet(this.albums.get(AlbumListFragment.this.showRandomItem ? i - 1 : i));
        }

        @Override
        public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 0) {
                return new ShuffleHeaderViewHolder(this.inflater.inflate(R.layout.fragment_album_item_random, viewGroup, false));
            }
            if (i == 2) {
                return new AlbumViewHolder(this.inflater.inflate(R.layout.fragment_album_grid_item, viewGroup, false));
            }
            // Folders use a separate list-row layout. They never reach the grid branch, because
            // they are always shown as a list.
            if (AlbumListFragment.this.setId == -6) {
                return new AlbumViewHolder(this.inflater.inflate(R.layout.fragment_album_folder_item, viewGroup, false));
            }
            return new AlbumViewHolder(this.inflater.inflate(R.layout.fragment_album_list_item, viewGroup, false));
        }
    }

    private class ShuffleHeaderViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView countView;
        private View dividerView;
        private TextView nameView;
        private ImageView sortButton;

        ShuffleHeaderViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.music_item_shuffle_name);
            this.countView = view.findViewById(R.id.music_item_shuffle_count);
            this.sortButton = view.findViewById(R.id.music_item_sort_by);
            this.dividerView = view.findViewById(R.id.music_item_divider);
            // The title follows setId; any other id keeps the layout's own text.
            if (AlbumListFragment.this.setId == -5) {
                this.nameView.setText(R.string.albums);
            } else if (AlbumListFragment.this.setId == -4) {
                this.nameView.setText(R.string.artists);
            } else if (AlbumListFragment.this.setId == -8) {
                this.nameView.setText(R.string.genres);
            } else if (AlbumListFragment.this.setId == -6) {
                this.nameView.setText(R.string.folders);
            }
            this.sortButton.setOnClickListener(this);
        }

        /**
         * The count is shown in parentheses, for example (12).
         */
        public void bindCount(int count) {
            // The divider is shown only in list mode.
            this.dividerView.setVisibility(AlbumListFragment.this.adapter.gridMode ? View.GONE : View.VISIBLE);
            this.countView.setText("(" + count + ")");
        }

        @Override
        public void onClick(View view) {
            BaseDialogFragment baseDialogFragment;
            // Each known set type opens its own sort dialog; any other setId does nothing.
            if (view.getId() == R.id.music_item_sort_by) {
                if (AlbumListFragment.this.setId == -5) {
                    baseDialogFragment = SortMenuDialog.newInstance();
                } else if (AlbumListFragment.this.setId == -4) {
                    baseDialogFragment = SortArtistDialog.newInstance();
                } else if (AlbumListFragment.this.setId == -8) {
                    baseDialogFragment = SortGenreDialog.newInstance();
                } else if (AlbumListFragment.this.setId != -6) {
                    return;
                } else {
                    baseDialogFragment = SortFolderDialog.newInstance();
                }
                baseDialogFragment.show(AlbumListFragment.this.getDialogFragmentManager(), null);
            }
        }
    }

    /**
     * Row or cell for one music set: a tap opens it, the menu button opens its options, and a long
     * press opens the set editor.
     */
    private class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumImage;
        TextView artistView;
        TextView desView;
        MusicSet musicSet;
        ImageView menuButton;
        TextView titleView;

        AlbumViewHolder(View view) {
            super(view);
            this.albumImage = view.findViewById(R.id.music_item_image);
            this.menuButton = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.desView = view.findViewById(R.id.music_item_des);
            this.menuButton.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bindMusicSet(MusicSet musicSet2) {
            this.musicSet = musicSet2;
            // Folder sets load artwork by a path key derived from the folder name; other sets load
            // list artwork for their type.
            if (musicSet2.getId() == -6) {
                ArtworkLoader.loadFolder(this.albumImage, ArtworkOptions.forPath(FolderUtils.getPathKey(musicSet2.getName())));
            } else if (AlbumListFragment.this.adapter.gridMode) {
                ArtworkLoader.loadList(this.albumImage, musicSet2, ArtworkOptions.forType(musicSet2.getId()), false);
            } else {
                ArtworkLoader.loadList(this.albumImage, musicSet2, ArtworkOptions.forType(musicSet2.getId()), false);
            }
            // The artist line, the count line and the menu button are hidden only for ids -14 and
            // -16. The title gets 24dp of right padding only when they are visible.
            boolean showDetails = !(musicSet2.getId() == -14 || musicSet2.getId() == -16);
            ViewUtil.setGone(this.artistView, !showDetails);
            ViewUtil.setGone(this.menuButton, !showDetails);
            // desView is null-checked at each use, because the inflated layout may not contain it.
            if (this.desView != null) {
                ViewUtil.setGone(this.desView, !showDetails);
            }
            if (showDetails) {
                this.titleView.setPadding(0, 0, DensityUtil.dp2px(AlbumListFragment.this.activity, 24.0f), 0);
            } else {
                this.titleView.setPadding(0, 0, 0, 0);
            }
            // For folders the stored name is a path. The title shows only its last segment (Music
            // for /sdcard/Music), while the artist line below shows the full path.
            if (musicSet2.getId() == -6) {
                this.titleView.setText(new File(musicSet2.getName()).getName());
            } else {
                this.titleView.setText(musicSet2.getName());
            }
            // The second line depends on the set id: artist detail for -4, the full path plus a
            // song count for -6, and a song count for everything else.
            if (musicSet2.getId() == -4) {
                this.artistView.setText(MusicSetProvider.getArtistDetail(musicSet2));
            } else if (musicSet2.getId() == -6) {
                this.artistView.setText(musicSet2.getName());
                if (this.desView != null) {
                    this.desView.setText(MusicSetProvider.formatSongCount(musicSet2.getMusicCount()));
                    this.desView.setVisibility(View.VISIBLE);
                }
            } else {
                this.artistView.setText(MusicSetProvider.formatSongCount(musicSet2.getMusicCount()));
            }
        }

        @Override
        public void onClick(View view) {
            if (view == this.menuButton) {
                // The options dialog opens only when PermissionUtils allows it; the tap is
                // consumed either way.
                if (PermissionUtils.isAllowed()) {
                    MusicSetMenuDialog2.newInstance(this.musicSet).show(AlbumListFragment.this.getDialogFragmentManager(), null);
                }
                return;
            }
            // The position is saved before leaving, so onResume can return to the same row.
            AlbumListFragment.this.saveScrollPosition();
            if (this.musicSet.getId() == -16) {
                ActivityMusicDirectory.start(AlbumListFragment.this.activity);
                return;
            }
            if (this.musicSet.getId() == -14) {
                ActivityHiddenFolders.start(AlbumListFragment.this.activity);
                return;
            }
            // Folders pass true as the last argument to ActivityAlbumMusic.start; other sets pass
            // false.
            if (this.musicSet.getId() == -6) {
                ActivityAlbumMusic.start(AlbumListFragment.this.activity, this.musicSet, false, true);
            } else {
                ActivityAlbumMusic.start(AlbumListFragment.this.activity, this.musicSet, false, false);
            }
            // Shown after a regular set opens, but not for ids -16 and -14, which return earlier.
            DialogUtil.showMusicPanel(AlbumListFragment.this.activity, true);
        }

        @Override
        public boolean onLongClick(View view) {
            // Sets -14 and -16 have no editor. Returning true consumes the long press in every
            // case, so no click follows it.
            if (!(this.musicSet.getId() == -14 || this.musicSet.getId() == -16)) {
                ActivityMusicSetEdit.start(AlbumListFragment.this.activity, AlbumListFragment.this.setId, AlbumListFragment.this.adapter.albums, this.musicSet);
            }
            return true;
        }
    }
}
