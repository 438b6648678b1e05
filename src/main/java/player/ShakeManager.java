/*
 * Registers with the accelerometer only while both the setting and playback are on. setEnabled and
 * setPlaying each recompute that condition, so registration follows whichever changed last. Each
 * reading turns the total acceleration into g and compares it with a threshold derived from the
 * level. lastShake carries over between readings to space skips apart.
 */
package player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import helper.AppSettings;
import util.AppContext;

/**
 * Plays the next song when the device is shaken, while music plays and the setting
 * "shake_change_song" is on; only then does it listen to the accelerometer (MusicPlayer tells it
 * when playing starts and stops, the settings screen when the switch changes). The level (0..1,
 * AppSettings.getShakeLevel) is the sensitivity: level 0 takes a shake of 3 g, level 1 one of
 * 1.5 g. Shakes less than a second apart count once.
 */
public class ShakeManager implements SensorEventListener {

    private static final long SHAKE_INTERVAL = 1000;

    private static ShakeManager instance;

    private float shakeLevel = AppSettings.getInstance().getShakeLevel();
    private boolean enabled = AppSettings.getInstance().getBoolean("shake_change_song", false);
    private boolean playing;
    private boolean listening;
    /**
     * Starts one interval in the past, so the first shake counts even when elapsedRealtime is
     * still under 1000.
     */
    private long lastShake = -SHAKE_INTERVAL;

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public void setShakeLevel(float level) {
        shakeLevel = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateListening();
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
        updateListening();
    }

    private void updateListening() {
        boolean listen = enabled && playing;
        // The early return avoids registering twice or unregistering when not registered.
        if (listen == listening) {
            return;
        }
        SensorManager sensorManager = (SensorManager) AppContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (!listen) {
            sensorManager.unregisterListener(this);
        } else if (sensor == null || !sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)) {
            return;
        }
        listening = listen;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude over standard gravity is about 1 at rest, so only strong motion crosses the
        // threshold.
        double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // The threshold is 3 - 1.5*level g: level 0.5 needs 2.25 g.
        if (force >= 3 - 1.5f * shakeLevel && now - lastShake >= SHAKE_INTERVAL) {
            lastShake = now;
            MusicPlayer.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
