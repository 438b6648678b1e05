/*
 * Drives the mini player bar: a looping pager of song titles, a play/pause button and a progress
 * bar. refreshContent rebuilds musicList from the player's queue, or from the queue's own list in
 * queue mode, padding an empty list with a placeholder and doubling a two-song list. Player
 * callbacks keep the pager page, button state and progress in step with MusicPlayer. A manual
 * swipe maps the page's song back into the full queue and asks the player to play it. Until the
 * first manual swipe, a hint text can replace the artist line.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.mp3player.music.player.R;

import base.BaseFragment;

import com.prisario.music.activity.ActivityMusicQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import helper.AppSettings;

import java.util.ArrayList;
import java.util.List;

import player.ImageSaver;
import player.MusicPlayer;

import utils.PermissionUtils;

import event.PlayRequest;
import event.SwipeEnabledEvent;

public class MainControlFragment extends BaseFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {
    /**
     * The list shown by the pager, shared with the adapter; because of the placeholder and
     * duplication, its positions need not match the player's indexes.
     */
    private final List<Music> musicList = new ArrayList<>();
    private LoopViewPager loopViewPager;
    /**
     * Cached so refreshList can tell a change of queue mode from a repeated call.
     */
    private boolean isQueueMode;
    private Music currentMusic;
    private ControlPagerAdapter pagerAdapter;
    private ImageView playButton;
    private SeekBar progressBar;
    /**
     * Starts from the "swipe_change_songs" setting and is updated by SwipeEnabledEvent; it gates
     * both pager swiping and the hint.
     */
    private boolean swipeEnabled;


    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    /**
     * Tapping a page opens MusicPlayActivity, but only when PermissionUtils.isAllowed returns
     * true.
     */
    private class ControlItemHolder extends LoopPagerAdapter.LoopItemHolder implements View.OnClickListener {
        MarqueeTextView artistView;
        MarqueeTextView titleView;
        Music bindedMusic;

        ControlItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_main_control_title);
            artistView = view.findViewById(R.id.item_main_control_artist);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            view.setOnClickListener(this);
        }

        /**
         * bindedMusic is kept so isItemChanged can compare against it and updateArtist can restore
         * the artist once the hint goes away.
         */
        void bindMusic(Music music, boolean showSwipeHint) {
            this.bindedMusic = music;
            titleView.setText(music.getTitle());
            if (showSwipeHint) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(music.getArtist());
            }
        }

        void updateArtist(boolean showSwipeHint) {
            if (showSwipeHint) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(bindedMusic != null ? bindedMusic.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            if (PermissionUtils.isAllowed()) {
                AndroidUtil.start(activity, MusicPlayActivity.class);
            }
        }
    }

    /**
     * The player's index is kept only when it already points at currentMusic in the shown list.
     * Otherwise the song is searched with indexOf, which returns the first copy in a duplicated
     * list; a song the list does not hold leaves the pager where it is.
     */
    private void scrollToCurrent() {
        int index = MusicPlayer.getInstance().getCurrentIndex();
        if (index < 0 || index >= musicList.size() || !musicList.get(index).equals(currentMusic)) {
            // With the four-item list A,B,A,B and a player index of 5, the range check fails and
            // indexOf finds the first matching copy.
            index = musicList.indexOf(currentMusic);
        }
        if (index >= 0) {
            loopViewPager.setCurrentItem(index, false);
        }
    }

    private class ControlPagerAdapter extends LoopPagerAdapter {
        private LayoutInflater inflater;
        private boolean showSwipeHint;

        ControlPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.showSwipeHint = AppSettings.getInstance().isShowSwipeHint();
        }

        /**
         * A single page, such as the empty placeholder, never shows the hint.
         */
        private boolean isSwipeHintShown() {
            return showSwipeHint && swipeEnabled && getCount() > 1;
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public LoopItemHolder onCreateHolder(int pos) {
            return new ControlItemHolder(inflater.inflate(R.layout.fragment_main_control_pager_item, null));
        }

        @Override
        public void onBindHolder(LoopItemHolder itemHolder) {
            Music music = musicList.get(itemHolder.getPosition());
            ControlItemHolder holder = ((ControlItemHolder) itemHolder);
            holder.bindMusic(music, isSwipeHintShown());
        }

        @Override
        public boolean isItemChanged(LoopItemHolder itemHolder) {
            ControlItemHolder holder = ((ControlItemHolder) itemHolder);
            return !(musicList.get(itemHolder.getPosition()).equals(holder.bindedMusic));
        }

        /**
         * Only the artist line of existing holders is rewritten; titles stay as bound.
         */
        public void refreshItems() {
            for (LoopItemHolder holder : getHolders()) {
                ((ControlItemHolder) holder).updateArtist(isSwipeHintShown());
            }
        }

        public void setShowSwipeHint(boolean showSwipeHint) {
            this.showSwipeHint = showSwipeHint;
            refreshItems();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void onPlayingChanged(boolean play) {
        playButton.setSelected(play);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof PlayRequest) {
            refreshContent();
        } else if (event instanceof SwipeEnabledEvent) {
            // The flag is stored before the view check, so an event that arrives before
            // onViewCreated still takes effect there. pagerAdapter is safe to use whenever
            // loopViewPager is set, because onViewCreated assigns both.
            swipeEnabled = ((SwipeEnabledEvent) event).isEnabled();
            if (loopViewPager != null) {
                loopViewPager.setEnabled(swipeEnabled);
                pagerAdapter.refreshItems();
            }
        }
    }

    @Override
    public void refreshList() {
        boolean queueMode = MusicPlayer.getInstance().getQueue().isEnabled();
        if (isQueueMode == queueMode) {
            if (queueMode) {
                refreshContent();
            }
            return;
        }
        isQueueMode = queueMode;
        refreshContent();
    }

    @Override
    public void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        // swipeEnabled is read before the adapter is built and isQueueMode before refreshContent,
        // since the hint and the list choice depend on them.
        swipeEnabled = AppSettings.getInstance().getBoolean("swipe_change_songs", true);
        currentMusic = MusicPlayer.getInstance().getCurrentMusic();
        isQueueMode = MusicPlayer.getInstance().getQueue().isEnabled();
        loopViewPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new ControlPagerAdapter(inflater);
        loopViewPager.setAdapter(pagerAdapter);
        loopViewPager.addOnPageChangeListener(this);
        loopViewPager.setEnabled(swipeEnabled);
        view.findViewById(R.id.main_next).setOnClickListener(this);
        playButton = view.findViewById(R.id.main_play_pause);
        playButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.main_music_progress);
        onPlayingChanged(MusicPlayer.getInstance().isPlaying());
        refreshContent();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            this.currentMusic = music;
            progressBar.setMax(music.getDuration());
            scrollToCurrent();
            for (LoopPagerAdapter.LoopItemHolder itemHolder : pagerAdapter.getHolders()) {
                ControlItemHolder holder = (ControlItemHolder) itemHolder;
                holder.bindMusic(musicList.get(itemHolder.getPosition()), pagerAdapter.isSwipeHintShown());
            }
        }
    }

    @Override
    public void refreshContent() {
        // The full queue is fetched first and replaced by the queue's list in queue mode. An empty
        // result becomes one placeholder, so the pager always has a page. The adapter check skips
        // view updates until onViewCreated has created it.
        List<Music> list = MusicPlayer.getInstance().getQueue(false);
        musicList.clear();
        if (isQueueMode) {
            list = MusicPlayer.getInstance().getQueue().getMusicList();
        }
        musicList.addAll(list);
        if (musicList.isEmpty()) {
            musicList.add(Music.createEmpty());
        } else if (musicList.size() == 2) {
            // Duplicate a two-item list so the loop pager gets four pages.
            for (int i = 0; i < 2; i++) {
                musicList.add(musicList.get(i));
            }
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            scrollToCurrent();
            onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
        }
    }

    @Override
    public void onPageSelected(int position, boolean swipeManually) {
        if (swipeManually) {
            if (pagerAdapter.showSwipeHint) {
                AppSettings.getInstance().setShowSwipeHint(false);
                pagerAdapter.setShowSwipeHint(false);
            }
            final List<Music> fullList = MusicPlayer.getInstance().getQueue(false);
            int index = ImageSaver.indexOf(fullList, musicList.get(position));
            MusicPlayer.getInstance().playAt(null, index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_play_pause:
                MusicPlayer.getInstance().togglePlayPause();
                break;
            case R.id.main_next:
                ActivityMusicQueue.open(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onResume() {
        super.onResume();
        onMusicChanged(MusicPlayer.getInstance().getCurrentMusic());
        onProgressChanged(MusicPlayer.getInstance().getCurrentPosition());
    }
}
