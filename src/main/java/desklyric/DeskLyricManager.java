/*
 * Shows the desktop lyric window as a singleton that listens to MusicPlayer. updateWindow is the
 * only place that adds or removes the window. It runs on construction, on setEnabled and on every
 * play/pause change. It weighs the stored setting, the playing state and the float-window
 * permission, and it tells StateListeners only when the window actually comes or goes. While the
 * window exists, song, progress and event callbacks feed its LyricView. With no window, they do
 * nothing.
 */
package desklyric;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import event.LyricStyle;
import event.MusicChangeEvent;
import helper.AppSettings;
import lyric.LyricLoader;
import permission.FloatWindowPermission;
import player.MusicPlayer;
import ui.PlayQueueListener;
import util.AppContext;
import util.DensityUtil;
import util.MusicUtils;

/**
 * Desktop lyrics: while AppSettings "desk_lyric_enabled" is on, the float-window permission is
 * held and a song plays, a window over other apps shows the current lyric line of the song in
 * step with the player (with the song's offset and the lyric colour and size). The window is one
 * line high and takes no touches. StateListeners hear when the setting changes
 * (onDeskLyricChanged) and when the window is shown or removed (onStateChanged).
 */
public class DeskLyricManager implements PlayQueueListener {

    public interface StateListener {
        void onDeskLyricChanged(boolean open);

        void onStateChanged(boolean opened);
    }

    /**
     * Created on the first getInstance call. The constructor registers it with MusicPlayer and
     * shows the window at once if the conditions already hold.
     */
    private static DeskLyricManager instance;

    /**
     * addListener skips a listener that is already held, so each listener hears each change once.
     */
    private final List<StateListener> listeners = new ArrayList<>();
    private final Context context = AppContext.getInstance().getContext();
    /**
     * Non-null exactly while the view is attached to the WindowManager. updateWindow compares
     * against this to decide whether anything must change.
     */
    private LyricView lyricView;

    private DeskLyricManager() {
        MusicPlayer.getInstance().addListener(this);
        updateWindow();
    }

    public static DeskLyricManager getInstance() {
        if (instance == null) {
            instance = new DeskLyricManager();
        }
        return instance;
    }

    public void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void setDeskLyricEnabled(boolean enable) {
        AppSettings.getInstance().putBoolean("desk_lyric_enabled", enable);
        // Iterates over a copy so a listener can add or remove listeners from inside the callback.
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onDeskLyricChanged(enable);
        }
        updateWindow();
    }

    private void updateWindow() {
        MusicPlayer player = MusicPlayer.getInstance();
        boolean show = AppSettings.getInstance().isDeskLyricEnabled() && player.isPlaying() && FloatWindowPermission.hasPermission(context);
        // When the window already matches, nothing happens and no onStateChanged is sent. Turning
        // the setting on while paused stores it and fires onDeskLyricChanged(true), but the window
        // waits for playback.
        if (show == (lyricView != null)) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (show) {
            lyricView = new LyricView(context, null);
            lyricView.setBackgroundColor(0x66000000);
            applyStyle();
            // Full width and 36sp high, enough for one line. On API 26 and later
            // TYPE_APPLICATION_OVERLAY is the overlay type apps may use. NOT_FOCUSABLE and
            // NOT_TOUCHABLE pass keys and touches to whatever lies beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.sp2px(context, 36), Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            params.y = DensityUtil.dp2px(context, 96);
            windowManager.addView(lyricView, params);
            // A new view is empty, so the current song's lyric and position are loaded now instead
            // of waiting for the next song or progress change.
            onMusicChanged(player.getCurrentMusic());
            onProgressChanged(player.getCurrentPosition());
        } else {
            windowManager.removeView(lyricView);
            // Cleared so the next show builds a fresh LyricView.
            lyricView = null;
        }
        for (StateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(show);
        }
    }

    /**
     * Needs lyricView to be non-null. Its callers only call it once a view exists.
     */
    private void applyStyle() {
        lyricView.setTextSize(AppSettings.getInstance().getLyricTextSize());
        lyricView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        updateWindow();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (lyricView != null) {
            LyricLoader.load(lyricView, music);
            // Sets the song's own lyric offset after loading, so timing follows that song.
            lyricView.setTimeOffset(music.getLyricOffset());
        }
    }

    @Override
    public void onProgressChanged(int position) {
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
    }

    @Override
    public void onEventReceived(Object event) {
        if (lyricView == null) {
            return;
        }
        // A LyricStyle event re-reads size and colour. A MusicChangeEvent only updates the offset
        // when the edited song is the one playing.
        if (event instanceof LyricStyle) {
            applyStyle();
        } else if (event instanceof MusicChangeEvent) {
            Music music = ((MusicChangeEvent) event).getMusic();
            if (MusicUtils.isSame(music, MusicPlayer.getInstance().getCurrentMusic())) {
                lyricView.setTimeOffset(music.getLyricOffset());
            }
        }
    }
}
