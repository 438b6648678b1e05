/*
 * A main-looper Handler drives a single tick Runnable. startSleepTimer sets the end time and runs
 * the tick at once, and each tick reposts itself until the time is up. At that point the timer
 * finishes at once, or, if music is playing, waits in SLEEP_SONG_END for MusicPlayer's
 * onMusicCompleted. getSleepRemainingTime derives the remaining time from endTime on each call
 * rather than storing it.
 */
package playback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import helper.AppSettings;
import player.MusicPlayer;
import task.AppExitTask;

/**
 * The sleep timer. States: SLEEP_COUNTING (the time runs; listeners get the remaining ms every
 * second), SLEEP_SONG_END (the time is up while a song plays: playback stops when that song ends)
 * and SLEEP_OFF. When it ends, playback is paused and, with AppSettings' sleep end mode 1, the
 * app exits. Callbacks come on the main thread.
 */
public class PlaybackManager {

    public static final int SLEEP_COUNTING = 0;
    public static final int SLEEP_SONG_END = 1;
    public static final int SLEEP_OFF = 2;

    /**
     * Created lazily by getInstance.
     */
    private static PlaybackManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlaybackListener> listeners = new ArrayList<>();
    private int sleepState = SLEEP_OFF;
    /**
     * Measured on elapsedRealtime, so changing the wall clock does not shift the timer.
     */
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getSleepRemainingTime();
            if (remaining > 0) {
                notifyListeners();
                // Waits at most a second, and less when less is left, so the last tick lands at
                // the end. For example, 2500 ms left gives waits of 1000, 1000 and 500.
                handler.postDelayed(this, Math.min(remaining, 1000));
            } else if (MusicPlayer.getInstance().isPlaying()) {
                sleepState = SLEEP_SONG_END;
                notifyListeners();
            } else {
                finishSleep();
            }
        }
    };

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public void addListener(PlaybackListener listener) {
        // A listener is kept once, however often it is added.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public int getSleepState() {
        return sleepState;
    }

    public long getSleepRemainingTime() {
        // Zero in every state but counting. The max keeps a tick that arrives just after endTime
        // from seeing a negative value.
        return sleepState == SLEEP_COUNTING ? Math.max(0, endTime - SystemClock.elapsedRealtime()) : 0;
    }

    public void startSleepTimer(long duration) {
        // Removing a pending tick first stops a restart from running two tick chains. A duration
        // of 0 ends the timer within this call, or waits for the song if one is playing.
        handler.removeCallbacks(tick);
        sleepState = SLEEP_COUNTING;
        endTime = SystemClock.elapsedRealtime() + duration;
        tick.run();
    }

    public void cancelSleepTimer() {
        handler.removeCallbacks(tick);
        sleepState = SLEEP_OFF;
        notifyListeners();
    }

    /**
     * Called by MusicPlayer when a song plays to its end: the timer waiting for it stops playback.
     */
    public void onMusicCompleted() {
        if (sleepState == SLEEP_SONG_END) {
            finishSleep();
        }
    }

    /**
     * The state goes off and listeners hear it before playback pauses and the app may exit.
     */
    private void finishSleep() {
        sleepState = SLEEP_OFF;
        notifyListeners();
        if (MusicPlayer.getInstance().isPlaying()) {
            // Pauses, since playing was just checked.
            MusicPlayer.getInstance().togglePlayPause();
        }
        if (AppSettings.getInstance().getSleepEndMode() == 1) {
            new AppExitTask().exit();
        }
    }

    private void notifyListeners() {
        long remaining = getSleepRemainingTime();
        // Iterates over a copy, so a listener may add or remove listeners during the callback.
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.updateSleepTimer(sleepState, remaining);
        }
    }

    public interface PlaybackListener {
        void updateSleepTimer(int sleepType, long time);
    }
}
