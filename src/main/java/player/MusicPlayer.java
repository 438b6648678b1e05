/*
 * All state lives in one lazily created instance. Its constructor reads the saved mode, fade and
 * preamp settings and starts restoring the queue. Every song change goes through changeSong, which
 * calls open to load MediaPlayer and play to start it. Pause, seek and removal update the same
 * current, currentIndex, prepared and playing fields, and saveQueue and savePosition persist them.
 * Songs are matched by identity in the queue and the shuffle order, so equal copies stay distinct,
 * while favourites and removals match by equals. Two main-thread runnables do the timed work:
 * progressTask reports the position and fadeTask ramps the volume.
 */
package player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import preference.Preferences;
import data.BackgroundExecutor;
import data.MusicDatabase;
import effect.ReplayGainHandler;
import event.PlayRequest;
import helper.AppSettings;
import mode.PlayMode;
import playback.PlaybackManager;
import ui.PlayQueueListener;
import util.Callback;

/**
 * The app's one music player: a queue of songs played through android.media.MediaPlayer, the
 * play mode, favourites and the PlayQueueListeners that follow it. Methods that change the queue
 * or notify may be called from any thread: they run on the main thread, where every listener
 * callback is made.
 * In shuffle mode the queue keeps its order (the one listeners show and indexes refer to) and a
 * shuffled copy of it decides what plays next. The queue is saved as MusicDatabase's play queue
 * set (-9), the current song's id and position in the "music_player" preferences; on first use
 * they are restored and listeners get onQueueLoaded. The restored song is only loaded into
 * MediaPlayer when it is played. Each song started counts in MusicDatabase's play history.
 * The position is also saved every half second while playing.
 * With a fade duration, play raises the volume from 0 and pause lowers it to 0 before pausing.
 */
public class MusicPlayer {

    /**
     * Milliseconds between progress reports and position saves.
     */
    private static final int PROGRESS_INTERVAL = 500;
    /**
     * Milliseconds between fade steps.
     */
    private static final int FADE_INTERVAL = 50;

    private static MusicPlayer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Preferences preferences = new Preferences("music_player");
    private final List<PlayQueueListener> listeners = new ArrayList<>();
    /**
     * The queue in its shown order; incoming indexes and currentIndex refer to it.
     */
    private final List<Music> queue = new ArrayList<>();
    /**
     * Holds the same Music objects as queue, in play order, only while in shuffle mode; outside
     * shuffle it is empty.
     */
    private final List<Music> shuffleOrder = new ArrayList<>();
    private final Random random = new Random();
    private final ShuffleQueue shuffleQueue = new ShuffleQueue();
    private final ReplayGain replayGain = new ReplayGain();
    /**
     * Returned by getCurrentMusic instead of null, so callers need no null check.
     */
    private final Music emptyMusic = Music.createEmpty();
    private MediaPlayer mediaPlayer;
    /**
     * null when there is no song. Otherwise it is one of the objects in queue, found again by
     * identity.
     */
    private Music current;
    /**
     * -1 when there is no current song.
     */
    private int currentIndex = -1;
    /**
     * True only after a successful prepare, until the next reset. It decides whether positions
     * come from MediaPlayer or from resumePosition.
     */
    private boolean prepared;
    /**
     * The intended state. During a fade-out pause it is already false while MediaPlayer still
     * sounds.
     */
    private boolean playing;
    /**
     * The position to load at while no song is prepared; seeks made in that state are stored here.
     */
    private int resumePosition;
    private boolean restoredWaiting;
    private PlayMode playMode;
    private int fadeDuration;
    /**
     * The fade multiplier, from 0 to 1, that applyVolume includes.
     */
    private float fadeVolume = 1f;

    /**
     * Reposts itself every 500 ms while setPlaying keeps it scheduled, so the saved position is at
     * most half a second old.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            int position = getCurrentPosition();
            for (PlayQueueListener listener : getListeners()) {
                listener.onProgressChanged(position);
            }
            PlayerManager.getInstance().notifyPlayProgress();
            savePosition();
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            // With a 3000 ms fade, each 50 ms step is 50/3000 ≈ 0.017, so the ramp takes 60 steps.
            float step = (float) FADE_INTERVAL / fadeDuration;
            // The direction follows playing, so a pause during a fade-in reverses the same ramp
            // from wherever it is.
            fadeVolume = playing ? Math.min(1f, fadeVolume + step) : Math.max(0f, fadeVolume - step);
            applyVolume();
            if (playing ? fadeVolume < 1f : fadeVolume > 0f) {
                handler.postDelayed(this, FADE_INTERVAL);
            } else if (!playing) {
                mediaPlayer.pause();
            }
        }
    };

    private MusicPlayer() {
        playMode = PlayMode.valueOf(preferences.getString("play_mode", PlayMode.LOOP_ALL.name()));
        AppSettings settings = AppSettings.getInstance();
        // Fading is off when the "gapless_playback" setting is on, which is its default. Otherwise
        // the fade lasts fade_duration ms, 3000 by default.
        fadeDuration = settings.getBoolean("gapless_playback", true) ? 0 : settings.getInt("fade_duration", 3000);
        replayGain.withTag = settings.getFloat("preamp_with_tag", 0f);
        replayGain.withoutTag = settings.getFloat("preamp_without_tag", 0f);
        // Runs last, so the restore sees the mode already set.
        restoreQueue();
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public void addListener(PlayQueueListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayQueueListener listener) {
        listeners.remove(listener);
    }

    public List<PlayQueueListener> getListeners() {
        // A copy, so listeners can remove themselves during a callback.
        return new ArrayList<>(listeners);
    }

    public void postEvent(Object event) {
        runOnMain(() -> {
            for (PlayQueueListener listener : getListeners()) {
                listener.onEventReceived(event);
            }
        });
    }

    public Music getCurrentMusic() {
        return current != null ? current : emptyMusic;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getQueueSize() {
        return queue.size();
    }

    /**
     * A copy of the queue; with shuffled true in shuffle mode, in the order it will play.
     */
    public List<Music> getQueue(boolean shuffled) {
        // The copy keeps callers from changing the internal lists.
        return new ArrayList<>(shuffled && playMode.isShuffle() ? shuffleOrder : queue);
    }

    public ShuffleQueue getQueue() {
        return shuffleQueue;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * True while the queue restored from the last run has not been played.
     */
    public boolean isRestoredQueueWaiting() {
        return restoredWaiting;
    }

    public int getCurrentPosition() {
        // Before a song is loaded, the stored resume point stands in for the player's position.
        return prepared ? mediaPlayer.getCurrentPosition() : resumePosition;
    }

    /**
     * The MediaPlayer the songs play through (its audio session carries the sound effects); null
     * until the first song is loaded. It is kept for the app's life.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode mode) {
        playMode = mode;
        // Entering shuffle builds a fresh order with the current song first. Leaving it empties
        // the order, so nextIndex goes back to queue order.
        if (mode.isShuffle()) {
            rebuildShuffleOrder();
        } else {
            shuffleOrder.clear();
        }
        preferences.putString("play_mode", mode.name());
        for (PlayQueueListener listener : getListeners()) {
            listener.updateModeIcon();
            // refreshList lets views re-read getQueue(true), whose order may just have changed.
            listener.refreshList();
        }
    }

    public void setFadeDuration(int duration) {
        // Takes effect on the next play or pause, and 0 turns fading off.
        fadeDuration = duration;
    }

    public void updateReplayGain(Callback<ReplayGainHandler> update) {
        // The callback reports whether a preamp changed, and the volume is reapplied only then.
        if (update.call(replayGain)) {
            applyVolume();
        }
    }

    /**
     * Plays the songs of set from index, or with a null set the queue's song at index (going on
     * with it if it is the one already loaded).
     */
    public void playAt(MusicSet set, int index) {
        // With a set, index refers to the set's list; without one, to the current queue.
        List<Music> list = set != null ? MusicDatabase.getInstance().getMusicList(set) : queue;
        if (index < 0 || index >= list.size()) {
            return;
        }
        if (set != null) {
            replaceQueue(list, index);
        } else if (index == currentIndex && prepared) {
            play();
            return;
        }
        // A new set, or another queue index, loads that song at 0 and plays it.
        changeSong(index, 0, true);
    }

    /**
     * Makes list the queue and plays music from it. When music is the song already loaded it goes
     * on from where it is: mode 2 then toggles play/pause, mode 1 keeps it playing.
     */
    public void playList(MusicSet set, List<Music> list, Music music, int mode) {
        // Checked before replaceQueue, which swaps current for the list's own entry.
        boolean loaded = prepared && music.equals(current);
        // A song missing from list (indexOf -1) falls back to the first entry.
        replaceQueue(list, Math.max(list.indexOf(music), 0));
        if (!loaded) {
            changeSong(currentIndex, 0, true);
            return;
        }
        // The loaded song keeps going in MediaPlayer; only the stored position is refreshed.
        savePosition();
        // Mode 2 on a playing song pauses it, while mode 1, or mode 2 on a paused song, makes it
        // play.
        if (mode == 2 && playing) {
            pausePlayback();
        } else {
            play();
        }
    }

    public void playSingle(Music music, int mode) {
        playList(null, Collections.singletonList(music), music, mode);
    }

    public void playShuffled(MusicSet set, List<Music> list) {
        if (list.isEmpty()) {
            return;
        }
        // setPlayMode runs first, so replaceQueue sees shuffle and rebuilds the order with the
        // randomly picked start song at its front.
        setPlayMode(PlayMode.SHUFFLE);
        replaceQueue(list, random.nextInt(list.size()));
        changeSong(currentIndex, 0, true);
    }

    /**
     * Puts the songs right after the current one (also next in the shuffled order).
     */
    public void playNext(List<Music> list) {
        if (current == null) {
            addToQueue(list);
            return;
        }
        // The current index stays valid, because the songs go after it.
        queue.addAll(currentIndex + 1, list);
        if (playMode.isShuffle()) {
            // In shuffle mode the songs also go right after the current one in shuffleOrder, so
            // they really play next.
            shuffleOrder.addAll(indexOfSame(shuffleOrder, current) + 1, list);
        }
        notifyQueueChanged();
    }

    public void playNext(Music music) {
        playNext(Collections.singletonList(music));
    }

    /**
     * Adds the songs at the end; into an empty queue the first one becomes the current song,
     * without playing.
     */
    public void addToQueue(List<Music> list) {
        queue.addAll(list);
        if (playMode.isShuffle()) {
            // In shuffle mode, new songs join the end of the play order without being shuffled.
            shuffleOrder.addAll(list);
        }
        // The first song of a fresh queue becomes current at position 0 but is neither loaded nor
        // played.
        if (current == null && !queue.isEmpty()) {
            currentIndex = 0;
            current = queue.get(0);
            resumePosition = 0;
            notifyMusicChanged();
        }
        notifyQueueChanged();
    }

    public void addToQueue(Music music) {
        addToQueue(Collections.singletonList(music));
    }

    /**
     * Replaces the queue; playback stops and the first song becomes the current one.
     */
    public void setPlayQueue(List<Music> list) {
        runOnMain(() -> {
            // Stopping first keeps the old song from sounding under the new queue.
            stopPlayback();
            replaceQueue(list, 0);
            resumePosition = 0;
            notifyMusicChanged();
            savePosition();
        });
    }

    public void removeAt(int index) {
        boolean[] marked = new boolean[queue.size()];
        // index must be a valid queue position. Unlike the other removals, this one runs directly
        // instead of going through runOnMain.
        marked[index] = true;
        removeMarked(marked);
    }

    public void removeMusic(Music music) {
        removeMusic(Collections.singletonList(music));
    }

    public void removeMusic(List<Music> list) {
        runOnMain(() -> {
            boolean[] marked = new boolean[queue.size()];
            for (int i = 0; i < marked.length; i++) {
                // contains uses equals, so every copy equal to a listed song is removed.
                marked[i] = list.contains(queue.get(i));
            }
            removeMarked(marked);
        });
    }

    /**
     * Removes the songs stored directly in any of the folders, as the database hides them; songs
     * of their sub-folders stay.
     */
    public void removeFolders(List<String> paths) {
        runOnMain(() -> {
            boolean[] marked = new boolean[queue.size()];
            for (int i = 0; i < marked.length; i++) {
                // Each song's parent is compared exactly: a song in /music/rock has parent
                // /music/rock and is not matched by /music.
                marked[i] = paths.contains(new File(queue.get(i).getPath()).getParent());
            }
            removeMarked(marked);
        });
    }

    /**
     * Swaps two songs of the queue; updateCurrentIndex then finds the current song again.
     */
    public void swapQueueItems(int from, int to) {
        // Only the shown order changes; currentIndex stays stale until updateCurrentIndex runs.
        Collections.swap(queue, from, to);
    }

    public void updateCurrentIndex() {
        // Matched by identity, so with duplicates this is the very entry that plays.
        currentIndex = indexOfSame(queue, current);
    }

    public void notifyQueueChanged() {
        runOnMain(() -> {
            for (PlayQueueListener listener : getListeners()) {
                listener.refreshList();
            }
            // The PlayRequest(0) event reaches every listener's onEventReceived, and then the
            // queue and position are saved.
            postEvent(new PlayRequest(0));
            saveQueue();
        });
    }

    public void notifyMusicListChanged() {
        runOnMain(() -> {
            for (PlayQueueListener listener : getListeners()) {
                listener.onDataChanged();
            }
        });
    }

    /**
     * Sends the current song, state, position and mode to every listener again.
     */
    public void refresh() {
        notifyMusicChanged();
        int position = getCurrentPosition();
        for (PlayQueueListener listener : getListeners()) {
            listener.onPlayingChanged(playing);
            listener.onProgressChanged(position);
            listener.updateModeIcon();
        }
    }

    public void onMusicArtworkChanged(int musicId, String artwork) {
        // Matched by song id.
        runOnMain(() -> onArtworkChanged(current != null && current.getId() == musicId));
    }

    public void onMusicListArtworkChanged(List<Music> list, String artwork) {
        // Matched against the current song by equals.
        runOnMain(() -> onArtworkChanged(list.contains(current)));
    }

    public void onArtworkChanged() {
        runOnMain(() -> onArtworkChanged(current != null));
    }

    public void executeTask(Runnable task) {
        BackgroundExecutor.execute(task);
    }

    /**
     * Flips the song's favourite flag (and that of its copies in the queue) and stores it. False
     * for no song or the placeholder.
     */
    public boolean toggleFavorite(Music music) {
        // isValid rules out the placeholder.
        if (music == null || !music.isValid()) {
            return false;
        }
        boolean favorite = !music.isFavorite();
        music.setFavorite(favorite);
        // Equal copies elsewhere in the queue get the same flag, so every row agrees.
        for (Music item : queue) {
            if (item.equals(music)) {
                item.setFavorite(favorite);
            }
        }
        if (music.equals(current)) {
            notifyMusicChanged();
        }
        // The database write runs in the background. The list refresh after it returns to the main
        // thread through notifyMusicListChanged.
        BackgroundExecutor.execute(() -> {
            MusicDatabase.getInstance().setFavorite(music, favorite);
            notifyMusicListChanged();
        });
        return true;
    }

    public void togglePlayPause() {
        if (playing) {
            pausePlayback();
        } else {
            play();
        }
    }

    /**
     * Plays the current song from where it stopped (for the restored queue, the saved position).
     */
    public void resumePlayback() {
        play();
    }

    public void next() {
        if (!queue.isEmpty()) {
            // Wraps from the last song to the first, following play order.
            changeSong(nextIndex(1), 0, true);
        }
    }

    public void previous() {
        if (!queue.isEmpty()) {
            changeSong(nextIndex(-1), 0, true);
        }
    }

    /**
     * Moves to position (ms); with start true playback also starts.
     */
    public void seekTo(int position, boolean start) {
        if (prepared) {
            // A prepared song seeks now. Otherwise the position waits in resumePosition until open
            // loads the song there.
            mediaPlayer.seekTo(position);
        } else {
            resumePosition = position;
        }
        for (PlayQueueListener listener : getListeners()) {
            listener.onProgressChanged(position);
        }
        if (start && !playing) {
            play();
        }
        savePosition();
    }

    public void seekBy(int offset, boolean start) {
        int duration = prepared ? mediaPlayer.getDuration() : getCurrentMusic().getDuration();
        // Clamped to the song. With a 180000 ms duration, 175000 plus a 10000 step gives 180000,
        // and 5000 minus 10000 gives 0. Before the song is loaded, the duration comes from the
        // Music entry.
        seekTo(Math.max(0, Math.min(duration, getCurrentPosition() + offset)), start);
    }

    void applyVolume() {
        if (mediaPlayer != null) {
            // Three factors multiply: a fade of 0.5, an app volume of 1 and a gain factor of 0.5
            // give 0.25 on both channels.
            float volume = fadeVolume * PlayerManager.getInstance().getVolume() * replayGain.getFactor();
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private void play() {
        boolean load = !prepared;
        // A song that fails to open leaves playback as it was.
        if (current == null || (load && !open(resumePosition))) {
            return;
        }
        // Playing anything ends the waiting state of a restored queue.
        restoredWaiting = false;
        handler.removeCallbacks(fadeTask);
        // A fade-in happens only when starting from a stop.
        boolean fade = !playing && fadeDuration > 0;
        if (!fade) {
            fadeVolume = 1f;
        } else if (!mediaPlayer.isPlaying()) {
            fadeVolume = 0f;
        }
        applyVolume();
        mediaPlayer.start();
        if (fade) {
            handler.postDelayed(fadeTask, FADE_INTERVAL);
        }
        // Listeners hear onPlayingChanged only when the state actually flips.
        if (!playing) {
            setPlaying(true);
        }
        // A newly loaded song is announced to PlayerManager.
        if (load) {
            PlayerManager.getInstance().notifyPlayerChanged();
        }
    }

    private void pausePlayback() {
        handler.removeCallbacks(fadeTask);
        // With a fade, MediaPlayer keeps sounding until fadeTask brings the volume to 0 and pauses
        // it, although playing turns false at once.
        if (fadeDuration > 0) {
            handler.postDelayed(fadeTask, FADE_INTERVAL);
        } else {
            mediaPlayer.pause();
        }
        setPlaying(false);
        savePosition();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        // Removing first keeps a single progress chain, which runs only while playing.
        handler.removeCallbacks(progressTask);
        if (playing) {
            handler.post(progressTask);
        }
        ShakeManager.getInstance().setPlaying(playing);
        for (PlayQueueListener listener : getListeners()) {
            listener.onPlayingChanged(playing);
        }
    }

    /**
     * Loads the current song into MediaPlayer at position; false if it cannot be played.
     */
    private boolean open(int position) {
        handler.removeCallbacks(fadeTask);
        // Created on first use and then reused, so its completion and error listeners are set only
        // once.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(player -> onCompletion());
            mediaPlayer.setOnErrorListener((player, what, extra) -> {
                // A playback error stops and unloads the song, and returning true marks the error
                // as handled.
                stopPlayback();
                return true;
            });
        }
        // reset returns MediaPlayer to its idle state, the only state that accepts setDataSource,
        // whatever it was doing before.
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(current.getPath());
            // prepare is synchronous, so the song is ready, or has failed, when it returns.
            mediaPlayer.prepare();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            // On failure the position is kept, so a later attempt loads at the same place.
            resumePosition = position;
            return false;
        }
        prepared = true;
        // Once a song is prepared, positions come from MediaPlayer, so the stored one is cleared.
        resumePosition = 0;
        if (position > 0) {
            mediaPlayer.seekTo(position);
        }
        // The track gain is read per song, and getFactor treats a null value as an untagged song.
        replayGain.trackGain = ReplayGainTag.readTrackGain(current.getPath());
        applyVolume();
        return true;
    }

    private void stopPlayback() {
        handler.removeCallbacks(fadeTask);
        if (mediaPlayer != null) {
            // reset unloads the song, and clearing prepared makes positions come from
            // resumePosition again.
            mediaPlayer.reset();
        }
        prepared = false;
        if (playing) {
            setPlaying(false);
        }
    }

    /**
     * Makes the queue's song at index the current one, loaded at position, playing or not.
     */
    private void changeSong(int index, int position, boolean play) {
        currentIndex = index;
        current = queue.get(index);
        // The song becomes current even if it cannot be opened. In that case it is not played and
        // playing is cleared.
        boolean opened = open(position);
        notifyMusicChanged();
        for (PlayQueueListener listener : getListeners()) {
            listener.onProgressChanged(position);
        }
        if (play && opened) {
            play();
            // Only a song that actually starts counts in the play history.
            recordPlay();
        } else if (playing) {
            setPlaying(false);
        }
        PlayerManager.getInstance().notifyPlayerChanged();
        savePosition();
    }

    /**
     * A song played to its end. The sleep timer may stop playback here; a song paused while
     * fading out stays paused.
     */
    private void onCompletion() {
        // The sleep timer runs first. If it ends here it pauses playback, so playing turns false
        // and the next song below is only loaded.
        PlaybackManager.getInstance().onMusicCompleted();
        // Loop-one replays on the same MediaPlayer without reloading, and each replay counts as a
        // new play.
        if (playMode == PlayMode.LOOP_ONE && playing) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            recordPlay();
            return;
        }
        changeSong(nextIndex(1), 0, playing);
    }

    private void recordPlay() {
        // Captured now, since current may change before the background task runs.
        Music music = current;
        BackgroundExecutor.execute(() -> MusicDatabase.getInstance().addPlayHistory(music));
    }

    /**
     * The index of the song step places after (-1: before) the current one, in play order.
     */
    private int nextIndex(int step) {
        int size = queue.size();
        if (!playMode.isShuffle()) {
            // Adding size keeps the result non-negative. With size 5, index 0 and step -1 give (0
            // - 1 + 5) % 5 = 4, and index 4 with step 1 gives 0.
            return (currentIndex + step + size) % size;
        }
        int position = indexOfSame(shuffleOrder, current);
        // In shuffle mode the step is taken in shuffleOrder and mapped back to a queue index,
        // which is what changeSong expects.
        return indexOfSame(queue, shuffleOrder.get((position + step + size) % size));
    }

    private void replaceQueue(List<Music> list, int index) {
        // Copied first, since list may be the queue itself or a view of it, which clear would
        // otherwise empty.
        List<Music> songs = new ArrayList<>(list);
        queue.clear();
        queue.addAll(songs);
        // An empty list leaves no current song, with index -1.
        currentIndex = queue.isEmpty() ? -1 : index;
        current = queue.isEmpty() ? null : queue.get(index);
        if (playMode.isShuffle()) {
            rebuildShuffleOrder();
        }
        for (PlayQueueListener listener : getListeners()) {
            listener.refreshList();
        }
        postEvent(new PlayRequest(0));
        saveQueue();
    }

    /**
     * Shuffles the queue into shuffleOrder, the current song first.
     */
    private void rebuildShuffleOrder() {
        shuffleOrder.clear();
        shuffleOrder.addAll(queue);
        Collections.shuffle(shuffleOrder, random);
        if (current != null) {
            // The current song is moved to the front, not duplicated.
            shuffleOrder.remove(indexOfSame(shuffleOrder, current));
            shuffleOrder.add(0, current);
        }
    }

    /**
     * Removes the marked entries. When the current song goes, the one after it takes its place
     * (playing if it was playing); an emptied queue stops playback.
     */
    private void removeMarked(boolean[] marked) {
        int newIndex = currentIndex;
        // Removing from the end keeps the lower indexes valid while the loop runs.
        for (int i = marked.length - 1; i >= 0; i--) {
            if (marked[i]) {
                Music music = queue.remove(i);
                if (playMode.isShuffle()) {
                    shuffleOrder.remove(indexOfSame(shuffleOrder, music));
                }
                // newIndex drops by one for each removal before the current song. With queue
                // A,B,C,D and C current at 2, removing A and C gives newIndex 1, which in B,D is
                // D, the song after C.
                if (i < currentIndex) {
                    newIndex--;
                }
            }
        }
        if (queue.isEmpty()) {
            stopPlayback();
            current = null;
            currentIndex = -1;
            notifyMusicChanged();
        } else if (indexOfSame(queue, current) < 0) {
            // If the removed current song was the last one, newIndex equals the size and the
            // choice wraps to 0. The new song keeps playing only if the old one was.
            changeSong(newIndex < queue.size() ? newIndex : 0, 0, playing);
        } else {
            // The current song survived, so its index is found again after the shifts.
            currentIndex = indexOfSame(queue, current);
        }
        notifyQueueChanged();
    }

    private void onArtworkChanged(boolean currentChanged) {
        if (currentChanged) {
            notifyMusicChanged();
        }
        for (PlayQueueListener listener : getListeners()) {
            listener.onDataChanged();
        }
    }

    private void notifyMusicChanged() {
        Music music = getCurrentMusic();
        for (PlayQueueListener listener : getListeners()) {
            listener.onMusicChanged(music);
        }
    }

    /**
     * Stores the queue as MusicDatabase's play queue set (-9), in the background.
     */
    private void saveQueue() {
        // A copy, since the queue may change before the background save runs.
        ArrayList<Music> songs = new ArrayList<>(queue);
        BackgroundExecutor.execute(() -> MusicDatabase.getInstance().saveSortOrder(songs, -9));
        savePosition();
    }

    private void savePosition() {
        Map<String, Object> values = new HashMap<>();
        values.put("current_id", getCurrentMusic().getId());
        values.put("position", getCurrentPosition());
        preferences.putAll(values);
    }

    /**
     * Reads the saved queue in the background; it becomes the queue unless something was queued
     * meanwhile. The position only counts if the saved current song is still in it.
     */
    private void restoreQueue() {
        // -1 means nothing was saved.
        int currentId = preferences.getInt("current_id", -1);
        if (currentId == -1) {
            return;
        }
        int position = preferences.getInt("position", 0);
        BackgroundExecutor.execute(() -> {
            List<Music> list = MusicDatabase.getInstance().getMusicList(new MusicSet(-9));
            int index = -1;
            // Stops at the first entry carrying the saved id.
            for (int i = 0; i < list.size() && index < 0; i++) {
                if (list.get(i).getId() == currentId) {
                    index = i;
                }
            }
            int found = index;
            // Posted back to the main thread. If the saved song is gone, index 0 and position 0
            // are used instead.
            handler.post(() -> onQueueRestored(list, Math.max(found, 0), found >= 0 ? position : 0));
        });
    }

    private void onQueueRestored(List<Music> list, int index, int position) {
        // A queue built meanwhile, or an empty saved one, wins, and the restore is dropped.
        if (!queue.isEmpty() || list.isEmpty()) {
            return;
        }
        // Set before replaceQueue, whose saveQueue then stores this position rather than 0, since
        // nothing is prepared yet.
        resumePosition = position;
        replaceQueue(list, index);
        restoredWaiting = true;
        notifyMusicChanged();
        for (PlayQueueListener listener : getListeners()) {
            listener.onProgressChanged(position);
            listener.onQueueLoaded();
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once; from other threads it is posted and finishes
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private static int indexOfSame(List<Music> list, Music music) {
        for (int i = 0; i < list.size(); i++) {
            // Identity, not equals, so each copy of a song queued twice has its own index.
            if (list.get(i) == music) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The play order seen as a queue of its own: enabled in shuffle mode, when it differs from
     * the queue's order.
     */
    public class ShuffleQueue {

        public boolean isEnabled() {
            // The inner class reads the outer player's current mode.
            return playMode.isShuffle();
        }

        public List<Music> getMusicList() {
            return getQueue(true);
        }
    }

    /**
     * The replay gain preamps of ReplayGainPreampDialog (dB): a song with a track gain tag plays
     * at that gain plus the "with tag" preamp, others at the "without tag" preamp. MediaPlayer
     * cannot go above full volume, so only cuts are heard.
     */
    private static class ReplayGain implements ReplayGainHandler {
        private float withTag;
        private float withoutTag;
        private Float trackGain;

        @Override
        public boolean updatePreampWithTag(float preamp) {
            // Returns whether the value changed, so updateReplayGain can skip reapplying the
            // volume.
            boolean changed = preamp != withTag;
            withTag = preamp;
            return changed;
        }

        @Override
        public boolean updatePreampWithoutTag(float preamp) {
            boolean changed = preamp != withoutTag;
            withoutTag = preamp;
            return changed;
        }

        float getFactor() {
            // A -6 dB track gain with a 0 dB preamp gives 10^(-6/20) ≈ 0.50. A +3 dB gain would
            // give about 1.41 and is capped at 1.
            float gain = trackGain != null ? trackGain + withTag : withoutTag;
            return Math.min(1f, (float) Math.pow(10, gain / 20));
        }
    }
}
