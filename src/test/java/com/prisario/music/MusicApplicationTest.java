/*
 * Robolectric tests that app state survives a simulated restart. The @Before step scans the test
 * library and queues all its songs. restartAndPlay() then resets the app's singletons, reruns
 * Application.onCreate(), opens MainActivity and taps play until MusicPlayer reports playing. One
 * test turns the equalizer on before the restart and checks it is on afterwards. The other places
 * a small widget before the restart and checks that it shows the song after a skip.
 */
package com.prisario.music;

import static app.fragment.MainFragmentTest.grantStorage;
import static app.fragment.MainFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.media.audiofx.Equalizer;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.JYEffectActivityTest;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.widget.MusicWidgetSmall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import data.MusicDatabase;
import equalizer.EqualizerManager;
import helper.AppSettings;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {

    @Before
    public void queueTheLibrary() {
        TestLibrary.scan();
        grantStorage();
        // resume_play_dialog is set to false so the restarted MainActivity does not stop on that
        // prompt before the play tap.
        AppSettings.getInstance().putBoolean("resume_play_dialog", false);
        // The whole library list from getMusicList(-1) becomes the queue, so a song can be
        // restored and a next() call has somewhere to go.
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
    }

    /** A restart: the app's singletons dropped, the application started again, then a tap on play of the restored song. */
    private static void restartAndPlay() throws Exception {
        TestLibrary.reset();
        // onCreate() runs again on the same application object after TestLibrary.reset(), so
        // startup runs anew.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestLibrary.settle();
        activity.findViewById(R.id.main_play_pause).performClick();
        // The play tap works asynchronously, so the method returns only once playback has started.
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void savedEqualizerIsOnTheFirstSongAfterARestart() throws Exception {
        // The equalizer is switched on before the restart.
        EqualizerManager.getInstance().setEqualizerEnabled(true, true);
        restartAndPlay();
        // The private static instance field is read by reflection after the restart. Its equalizer
        // field must hold an enabled Equalizer once the first song plays.
        Field instance = EqualizerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        assertTrue(((Equalizer) JYEffectActivityTest.field(instance.get(null), "equalizer")).getEnabled());
    }

    @Test
    public void placedWidgetFollowsTheSongAfterARestart() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget is placed before the restart, with the hidden_widget_small layout. After play
        // and a skip to the next song, its title view must show the current song's title.
        int id = widgets.createWidget(MusicWidgetSmall.class, R.layout.hidden_widget_small);
        restartAndPlay();
        MusicPlayer.getInstance().next();
        TestLibrary.settle();
        TextView title = widgets.getViewFor(id).findViewById(R.id.widget_music_title);
        assertEquals(MusicPlayer.getInstance().getCurrentMusic().getTitle(), title.getText().toString());
    }
}
