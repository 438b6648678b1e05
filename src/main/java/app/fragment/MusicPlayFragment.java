/*
 * Builds a three-page playback screen. A toolbar with a navigation button, a menu and a sliding
 * tab strip drives a ViewPager over the queue, control and lyric child fragments. The starting
 * page comes from saved state or defaults to the middle page, and onPageSelected is then called
 * once by hand so the activity and the lyric page learn which page is showing. The track from
 * MusicPlayer is cached in currentMusic, which decides whether the menu opens the more-options
 * dialog. While the pager is being dragged the lyric view is disabled, and it is enabled again
 * once scrolling goes idle.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import app.music.adapter.PlayPagerAdapter;

import com.flyco.tablayout.SlidingTabLayout;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import dialog.PlayMoreDialog;

import player.MusicPlayer;

import util.ToastUtils;

import java.util.ArrayList;

public class MusicPlayFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private PlayPagerAdapter pagerAdapter;
    private Music currentMusic;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    protected void onViewCreated(View v, LayoutInflater inflater, Bundle savedInstanceState) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_activity_music_play);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A null track or a track with id -1 only shows a toast, so PlayMoreDialog always
                // receives a real track.
                if (currentMusic == null || currentMusic.getId() == -1) {
                    ToastUtils.show(activity, R.string.no_music_enqueue);
                } else {
                    PlayMoreDialog.newInstance(currentMusic).show(getDialogFragmentManager(), null);
                }
                return true;
            }
        });
        pager = v.findViewById(R.id.music_play_pager);
        // Page indices follow this order: 0 is the queue, 1 is the control and 2 is the lyrics.
        // The tab titles below and the hard-coded index 2 in onPageSelected depend on it.
        ArrayList<BaseFragment> fragments = new ArrayList<>(3);
        fragments.add(new PlayQueueFragment());
        fragments.add(new PlayControlFragment());
        fragments.add(new PlayLyricFragment());
        pagerAdapter = new PlayPagerAdapter(getChildFragmentManager(), fragments, null);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // The tab strip is looked up inside the toolbar's own view tree, not in the fragment root.
        SlidingTabLayout tabLayout = toolbar.findViewById(R.id.tab_layout);
        tabLayout.setViewPager(pager, new String[]{
                activity.getString(R.string.playing_queue),
                activity.getString(R.string.song),
                activity.getString(R.string.lyrics),
        });
        if (savedInstanceState != null) {
            int pagerIndex = savedInstanceState.getInt("pager_index");
            // A saved index of 0 skips the call and leaves the pager on its first page, which a
            // ViewPager shows by default. Out-of-range values are ignored in the same way.
            if (pagerIndex > 0 && pagerIndex < pagerAdapter.getCount()) {
                pager.setCurrentItem(pagerIndex);
            }
        } else {
            pager.setCurrentItem(1);
        }
        // Called directly so the activity and the lyric page are told about the starting page even
        // when it is 0 and the pager sees no change.
        onPageSelected(pager.getCurrentItem());
        // Seeds currentMusic before any change callback arrives, so the menu works at once.
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        this.currentMusic = music;
    }

    private void onNavigationClick(View v) {
        navigateBack();
    }

    /**
     * Lets a child view stop the pager from taking over its touch stream. Before the view exists,
     * pager is null and the call does nothing.
     */
    public void setDisallowIntercept(boolean disallowIntercept) {
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging disables the lyric view and going idle enables it again. The settling state
        // leaves it as it is.
        if (ViewPager.SCROLL_STATE_DRAGGING == state) {
            setLyricEnabled(false);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            setLyricEnabled(true);
        }
    }

    private void setLyricEnabled(boolean enable) {
        if (rootView != null) {
            // The search covers the whole root view, so it reaches the lyric view inside the child
            // fragment once that fragment has built its layout.
            LyricView lyricView = rootView.findViewById(R.id.music_play_lrc_view);
            if (lyricView != null) {
                lyricView.setEnabled(enable);
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        ((MusicPlayActivity) activity).onPageChanged(position);
        if (pager != null) {
            // The lookup is posted to run after the current event. By then the fragment may be
            // detached, so getHost is checked before the child fragment manager is used.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        // Builds the adapter's tag for page 2 to find the lyric fragment. That
                        // fragment is enabled only while page 2 is the selected page.
                        String tag = pagerAdapter.makeFragmentTag(pager.getId(), 2);
                        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                        if (fragment instanceof PlayLyricFragment) {
                            ((PlayLyricFragment) fragment).setLyricEnabled(position == 2);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            // Read back under the same key when the view is recreated.
            outState.putInt("pager_index", pager.getCurrentItem());
        }
    }

}
