/*
 * Ties one Visualizer to the player's current audio session. A listener joining or the player
 * changing calls start, and the last listener leaving calls stop. Each captured waveform fans out
 * to a copy of the listener list.
 */
package visualizer;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.util.ArrayList;
import java.util.List;

import player.MusicPlayer;
import player.PlayerManager;

/**
 * Captures the waveform the player outputs (android.media.audiofx.Visualizer on its audio
 * session, 256 unsigned 8-bit samples, 128 silence) for the listeners, on the main thread. It
 * captures only while someone listens. The device asks for the RECORD_AUDIO permission; without
 * it, or before the player has loaded a song, nothing arrives.
 */
public class VisualizerManager implements PlayerManager.PlayerListener, Visualizer.OnDataCaptureListener {

    public interface VisualizerListener {
        void onVisualizerData(byte[] data);
    }

    private static VisualizerManager instance;

    private final List<VisualizerListener> listeners = new ArrayList<>();
    private Visualizer visualizer;
    private int session;

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
            // Registered only when the instance is created, so onPlayerChanged reaches the single
            // shared instance.
            PlayerManager.getInstance().addListener(instance);
        }
        return instance;
    }

    public void addListener(VisualizerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // start runs even for a listener that is already present; it returns early when already
        // attached to the same session.
        start();
    }

    public void removeListener(VisualizerListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            stop();
        }
    }

    @Override
    public void onPlayerChanged() {
        if (!listeners.isEmpty()) {
            start();
        }
    }

    private void start() {
        MediaPlayer player = MusicPlayer.getInstance().getMediaPlayer();
        // Nothing to do without a player, or when already capturing its session. A changed session
        // id means the old Visualizer is released before a new one is built.
        if (player == null || (visualizer != null && session == player.getAudioSessionId())) {
            return;
        }
        stop();
        session = player.getAudioSessionId();
        try {
            visualizer = new Visualizer(session);
            visualizer.setCaptureSize(256);
            // Waveform only, with fft false, which is why onFftDataCapture can stay empty.
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // On failure visualizer is left null, so the next addListener or player change tries
            // again.
            stop();
        }
    }

    private void stop() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // One copy per capture, shared by all listeners of that capture. Iterating over a copy of
        // the list lets a listener remove itself inside the callback.
        byte[] data = waveform.clone();
        for (VisualizerListener listener : new ArrayList<>(listeners)) {
            listener.onVisualizerData(data);
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
    }
}
