/*
 * Shows one music set with a collapsing app-bar header over a child MusicSetFragment, which holds
 * the list and is placed in main_fragment_container. Sets whose id is -5, -4 or -8 get a large
 * header with artwork, title, subtitle and buttons that fades out as the bar collapses; for any
 * other set the header is hidden and the toolbar carries the title. onViewCreated reads the
 * arguments, wires the views and starts loading; loadData refreshes the set from MusicDatabase,
 * and onLoadFinished redraws artwork and titles and enables scrolling. A MusicSetChangedEvent that
 * touches this set renames it in place.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import audio.mp3player.music.player.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import base.BaseFragment;

import dialog.ArtworkDialog;
import dialog.MusicSetMenuDialog;

import helper.DialogBuilder;
import helper.MusicSetProvider;
import helper.ToolbarUtil;

import widget.CoordinatorHelper;

import util.ScreenUtil;
import utils.StatusBarUtil;
import common.TimeFormatUtil;

import event.MusicSetChangedEvent;

import artwork.ArtworkLoader;

public class AlbumDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;
    private MusicSet musicSet;

    /**
     * The bundle keys must match the ones readArguments looks up, or the fragment falls back to
     * the default set.
     */
    public static AlbumDetailFragment newInstance(MusicSet musicSet, boolean showGiftWall) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_MUSIC_SET", musicSet);
        bundle.putBoolean("KEY_SHOW_GIFT_WALL", showGiftWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private View topContainer;
    private ImageView albumImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView playTimeView;

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicSetChangedEvent) {
            MusicSetChangedEvent musicSetChangedEvent = (MusicSetChangedEvent) event;
            MusicSet oldMusicSet = musicSetChangedEvent.getOldSet();
            MusicSet newMusicSet = musicSetChangedEvent.getNewSet();
            if (oldMusicSet.equals(musicSet) || newMusicSet.equals(musicSet)) {
                musicSet.setName(newMusicSet.getName());
                updateTitles();
            }
        }
    }

    @Override
    protected Object loadData(Object object) {
        data.MusicDatabase.getInstance().refreshMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Has to run first, because every later step here reads musicSet.
        readArguments();
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        coordinatorLayout = contentView.findViewById(R.id.coordinator_layout);
        AppBarLayout appBarLayout = coordinatorLayout.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbar = appBarLayout.findViewById(R.id.collapsing_toolbar);
        // Transparent scrims keep the collapsing layout from painting a colour over the header or
        // status bar while it collapses.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        toolbar = collapsingToolbar.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        ToolbarUtil.applyMenuStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_main);
        toolbar.setOnMenuItemClickListener(this);
        topContainer = collapsingToolbar.findViewById(R.id.top_container);
        albumImage = topContainer.findViewById(R.id.album);
        titleView = topContainer.findViewById(R.id.title);
        subtitleView = topContainer.findViewById(R.id.subtitle);
        playTimeView = topContainer.findViewById(R.id.play_time);
        topContainer.findViewById(R.id.change_picture).setOnClickListener(this);
        topContainer.findViewById(R.id.menu_shuffle).setOnClickListener(this);
        topContainer.findViewById(R.id.menu_more).setOnClickListener(this);
        // isSpecialSet has to be set before updateTitles and loadAlbumArt run, since both branch
        // on it. For a 1080 px wide portrait screen the bar becomes 1080 × 0.65 = 702 px tall and
        // the artwork 1080 × 0.46 = 496.8, truncated to 496 px square; landscape uses 0.60 and
        // 0.36.
        isSpecialSet = musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
        if (isSpecialSet) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            int screenWidth = ScreenUtil.getScreenWidth(activity);
            layoutParams.height = (int) (screenWidth * (ScreenUtil.isLandscape(activity) ? 0.60f : 0.65f));
            collapsingToolbar.setLayoutParams(layoutParams);
            // The header has its own menu_more button, handled in onClick, so the toolbar copy is
            // hidden for these sets.
            toolbar.getMenu().findItem(R.id.menu_more).setVisible(false);
            int height = (int) (screenWidth * (ScreenUtil.isLandscape(activity) ? 0.36f : 0.46f));
            DialogBuilder.setViewSize(albumImage, height, height);
            // Posted so the artwork request runs after the image view has been laid out at its new
            // size.
            albumImage.post(() -> loadAlbumArt());
        } else {
            topContainer.setVisibility(View.GONE);
        }
        // The collapsing layout's own title is turned off; the title is set only by updateTitles
        // and onOffsetChanged.
        collapsingToolbar.setTitleEnabled(false);
        updateTitles();
        // The child fragment manager is used only while the fragment still has a host.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MusicSetFragment.newInstance(musicSet), MusicSetFragment.class.getSimpleName())
                    .commit();
        }
        // Goes through startLoading, which leads to loadData and then onLoadFinished.
        refreshContent();
    }

    private boolean isSpecialSet;

    /**
     * Does nothing for ordinary sets, so onLoadFinished can call it whatever the set type.
     */
    private void loadAlbumArt() {
        if (isSpecialSet) {
            ArtworkLoader.loadSetArtwork(albumImage, musicSet, R.drawable.default_album_large, false);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("KEY_MUSIC_SET");
            bundle.getBoolean("KEY_SHOW_GIFT_WALL", false);
        }
        // Covers both a missing bundle and a bundle without a set parcel.
        if (musicSet == null) {
            musicSet = MusicSetProvider.getDefaultSet(activity);
        }
    }

    @Override
    protected void onLoadFinished(Object type, Object data) {
        loadAlbumArt();
        updateTitles();
        // A set with zero songs keeps the app bar from scrolling.
        CoordinatorHelper.setScrollEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    @Override
    public void bindFloatingButton(final CustomFloatingActionButton button, final RecyclerLocationView recyclerView) {
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = (BaseFragment) getChildFragmentManager().findFragmentById(R.id.main_fragment_container);
                        if (fragment != null) {
                            fragment.bindFloatingButton(button, recyclerView);
                        } else {
                            AlbumDetailFragment.super.bindFloatingButton(button, recyclerView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refreshContent() {
        startLoading();
    }

    /**
     * Special sets show title and subtitle in the header and leave the toolbar title to
     * onOffsetChanged; other sets put the title on the toolbar.
     */
    private void updateTitles() {
        if (isSpecialSet) {
            titleView.setText(MusicSetProvider.getTitle(musicSet));
            subtitleView.setText(MusicSetProvider.getSubtitle(musicSet));
        } else {
            toolbar.setTitle(MusicSetProvider.getTitle(musicSet));
        }
    }

    /**
     * playTimeView sits inside topContainer, so this text is only visible for special sets.
     */
    public void setPlayTime(int totalTime) {
        playTimeView.setText(TimeFormatUtil.formatDuration(totalTime));
    }

    @Override
    public void onClick(View v) {
        BaseDialogFragment dialogFragment;
        FragmentManager fragmentManager;
        switch (v.getId()) {
            case R.id.change_picture:
                dialogFragment = ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet));
                fragmentManager = activity.getSupportFragmentManager();
                break;
            case R.id.menu_shuffle:
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment instanceof MusicSetFragment) {
                    ((MusicSetFragment) fragment).enqueueAll();
                }
                return;
            case R.id.menu_more:
                dialogFragment = MusicSetMenuDialog.newInstance(musicSet);
                fragmentManager = getDialogFragmentManager();
                break;
            default:
                return;
        }
        dialogFragment.show(fragmentManager, null);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                ActivitySearch.open(activity);
                break;
            case R.id.menu_more:
                MusicSetMenuDialog.newInstance(musicSet).show(getDialogFragmentManager(), null);
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (isSpecialSet) {
            int offset = Math.abs(verticalOffset);
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            float offsetAlpha = totalScrollRange <= 0 ? 0.0f : offset / (float) totalScrollRange;
            topContainer.setAlpha(1.0f - offsetAlpha);
            if (offsetAlpha == 1) {
                if (MusicSetProvider.getTitle(musicSet) == null) {
                    return;
                }
                toolbar.setTitle(MusicSetProvider.getTitle(musicSet));
            } else {
                toolbar.setTitle("");
            }
        }
    }

}
