/*
 * Drives the shake setting of the settings screen and checks which accelerometer readings move the
 * player to the next song. start() adds an accelerometer to Robolectric's shadow sensor manager,
 * builds the activity, clicks the shake row and starts playback at index 0, so each test counts
 * song changes from 0. shake() sends one reading to every registered listener and then runs the
 * tasks queued on the main looper, so the player's index can be asserted right after it.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import helper.AppSettings;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShakeLevelDialogTest {

    /**
     * Both are set by start(), so shake() must only be called after it.
     */
    private Sensor sensor;
    private ShadowSensorManager sensors;

    private SettingActivity start() {
        TestLibrary.scan();
        // The sensor is added before the activity is built, so a lookup of the accelerometer
        // during setup already finds it.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(sensor);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingRows.row(activity, R.string.settings_shake).performClick();
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        return activity;
    }

    private void shake(float g) {
        // The whole reading is on the z axis, as g times standard gravity: shake(2.2f) sends 0, 0
        // and about 21.57 m/s² (2.2 × 9.80665).
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, g * SensorManager.GRAVITY_EARTH}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenLevelDecidesWhichShakeChangesTheSong() {
        SettingActivity activity = start();
        View dialog = SettingRows.open(activity, R.id.settings_shake_level);
        assertEquals("5", ((TextView) dialog.findViewById(R.id.shake_level_number)).getText().toString());
        dialog.findViewById(R.id.shake_level_plus).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One plus step shows 6 on the row but stores 5/9 (about 0.556), so the stored level is
        // not the shown number.
        assertEquals(5 / 9f, AppSettings.getInstance().getShakeLevel(), 0.001f);
        assertEquals("6", SettingRows.value(activity, R.id.settings_shake_level));
        // At level 6 a 2.2 g shake already changes the song; the other test shows the same shake
        // does nothing at the opening level of 5.
        shake(2.2f);
        assertEquals(1, MusicPlayer.getInstance().getCurrentIndex());
    }

    @Test
    public void weakShakesAndShakesWithinASecondCountNot() {
        start();
        shake(2.2f);
        assertEquals(0, MusicPlayer.getInstance().getCurrentIndex());
        // Of two 3 g shakes sent back to back, only the first counts, so the index moves by one.
        shake(3f);
        shake(3f);
        assertEquals(1, MusicPlayer.getInstance().getCurrentIndex());
        // Advancing the main looper clock by one second puts the next shake outside that window,
        // so it counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shake(3f);
        assertEquals(2, MusicPlayer.getInstance().getCurrentIndex());
    }
}
