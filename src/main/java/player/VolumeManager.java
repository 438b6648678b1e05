/*
 * Converts between the fraction and AudioManager's integer steps for the music stream, and
 * notifies listeners after each change. The volume-change receiver is registered when the first
 * listener arrives and unregistered when the last one leaves. volumeBeforeMute holds the level
 * from setMute(true) until setMute(false).
 */
package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * The system music volume as a fraction 0..1, over AudioManager's STREAM_MUSIC. Muting sets the
 * stream to 0 and remembers the level, which unmuting puts back. Listeners hear of changes made
 * here and, while any is registered, of changes made elsewhere (volume keys).
 */
public class VolumeManager {

    private static VolumeManager instance;

    private final AudioManager audioManager;
    private final List<VolumeListener> listeners = new ArrayList<>();
    /**
     * Zero until a mute happens; unmuting then falls back to one step.
     */
    private int volumeBeforeMute;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyListeners();
        }
    };

    private VolumeManager() {
        audioManager = (AudioManager) AppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    public float getVolume() {
        // For example, step 7 of a maximum of 15 gives about 0.467.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(float volume) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounds to the nearest step: 0.5 of 15 is 7.5, so step 8. Flags 0 means no system volume
        // UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
        notifyListeners();
    }

    public void setMute(boolean mute) {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Muting at 0 keeps the earlier remembered level instead of overwriting it with 0.
        if (mute && current > 0) {
            volumeBeforeMute = current;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else if (!mute && current == 0) {
            // At least one step, so unmuting always makes sound even if nothing was remembered.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(volumeBeforeMute, 1), 0);
        }
        // Listeners are told even when neither branch changed anything.
        notifyListeners();
    }

    public void addListener(VolumeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        if (listeners.isEmpty()) {
            Context context = AppContext.getInstance().getContext();
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            // From API 33 the exported flag must be given; this receiver is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        listeners.add(listener);
    }

    public void removeListener(VolumeListener listener) {
        // Unregisters only when the removed listener was present and was the last, matching the
        // single registration in addListener.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            AppContext.getInstance().getContext().unregisterReceiver(receiver);
        }
    }

    private void notifyListeners() {
        for (VolumeListener listener : new ArrayList<>(listeners)) {
            listener.onVolumeChanged();
        }
    }

    public interface VolumeListener {
        void onVolumeChanged();
    }
}
