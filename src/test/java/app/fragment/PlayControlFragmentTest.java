/*
 * Tests for the control page of the now-playing screen. They cover play and pause, next, play
 * mode, favourite, add-to-playlist, the seek buttons, the tempo dialog, the visual effect over the
 * artwork and the artwork viewer. Screens come from MusicPlayFragmentTest.open and the control
 * fragment from its find. Each click idles the main looper, so the MusicPlayer singleton and the
 * views agree before the assertions run.
 */
package app.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.JYEffectActivityTest;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.viewpager.ViewPager;

import java.io.File;

import artwork.AlbumArtUtils;
import data.MusicDatabase;
import dialog.TempoDialog;
import equalizer.EqualizerManager;
import helper.AppSettings;
import player.MusicPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayControlFragmentTest {

    /**
     * Looks the id up inside PlayControlFragment's own view rather than the whole activity. It
     * returns the clicked view so the caller can check its state after the posted work has run.
     */
    private static View click(MusicPlayActivity activity, int id) {
        View view = MusicPlayFragmentTest.find(activity, PlayControlFragment.class).getView().findViewById(id);
        view.performClick();
        shadowOf(getMainLooper()).idle();
        return view;
    }

    @Test
    public void buttonsDriveThePlayer() {
        MusicPlayActivity activity = MusicPlayFragmentTest.open(true);
        MusicPlayer player = MusicPlayer.getInstance();
        // The starting state is read rather than assumed. The play-pause button must end selected
        // exactly when the player now plays.
        boolean playing = player.isPlaying();
        assertEquals(!playing, click(activity, R.id.control_play_pause).isSelected());
        assertEquals(!playing, player.isPlaying());
        // After next from index 0 the player is at index 1. The name view, reached through the
        // root view, must show that song's title.
        TextView name = (TextView) click(activity, R.id.control_next).getRootView().findViewById(R.id.music_play_name);
        assertEquals(1, player.getCurrentIndex());
        assertEquals(player.getCurrentMusic().getTitle(), name.getText().toString());
        Object mode = player.getPlayMode();
        click(activity, R.id.control_mode);
        assertNotEquals(mode, player.getPlayMode());
        assertTrue(click(activity, R.id.music_play_favorite).isSelected());
        assertTrue(player.getCurrentMusic().isFavorite());
        click(activity, R.id.music_play_add_to);
        assertEquals(ActivityPlaylistSelect.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forwardAndBackwardShowOnlyWhenSetAndSeek() {
        // Without show_forward_backward the forward button stays GONE even when clicked. The test
        // then sets the flag and opens a fresh screen.
        assertEquals(View.GONE, click(MusicPlayFragmentTest.open(true), R.id.control_forward).getVisibility());
        AppSettings.getInstance().putBoolean("show_forward_backward", true);
        MusicPlayActivity activity = MusicPlayFragmentTest.open(true);
        click(activity, R.id.control_forward);
        // Forward moves playback to about 10000, within 500, and backward takes it back to about
        // 0, so both buttons step by the same amount.
        assertEquals(10000, MusicPlayer.getInstance().getCurrentPosition(), 500);
        click(activity, R.id.control_backward);
        assertEquals(0, MusicPlayer.getInstance().getCurrentPosition(), 500);
    }

    @Test
    public void tempoDialogSetsSpeedAndTheTempoButtonShowsIt() {
        MusicPlayActivity activity = MusicPlayFragmentTest.open(true);
        View tempo = click(activity, R.id.music_play_tempo);
        // Before any change the tempo button is not selected.
        assertFalse(tempo.isSelected());
        TempoDialog dialog = MusicPlayFragmentTest.find(activity, TempoDialog.class);
        // The listener is called directly as a user change with progress 15. The stored speed
        // becomes 0.75 and is shown as 1.5x, twice the stored value, and the tempo button turns
        // selected.
        dialog.onProgressChanged((SeekBar) dialog.getView().findViewById(R.id.popup_seek_speed), 15, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(0.75f, EqualizerManager.getInstance().getTempoEffect().getSpeed(), 0.001f);
        assertEquals("Speed:1.5x", ((TextView) dialog.getView().findViewById(R.id.popup_text_speed)).getText().toString());
        assertTrue(tempo.isSelected());
        // Refresh puts the stored speed back to 0.5, a value at which the button is not selected.
        dialog.getView().findViewById(R.id.popup_refresh_speed).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0.5f, EqualizerManager.getInstance().getTempoEffect().getSpeed(), 0.001f);
        assertFalse(tempo.isSelected());
    }

    @Test
    public void theChosenVisualEffectDrawsOverTheArtworkWhileEffectsAreOn() throws Exception {
        TestLibrary.scan();
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        JYEffectActivity effects = Robolectric.buildActivity(JYEffectActivity.class).setup().get();
        ((ViewPager) effects.findViewById(R.id.viewpager)).setCurrentItem(2);
        effects.findViewById(R.id.use_effect).performClick();
        ActivityController<MusicPlayActivity> controller = Robolectric.buildActivity(MusicPlayActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        EffectView view = MusicPlayFragmentTest.find(controller.get(), PlayControlFragment.class).getView().findViewById(R.id.music_play_visual_effect);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The style and data fields are read through JYEffectActivityTest.field; data is expected
        // only after capture().
        assertEquals(2, JYEffectActivityTest.field(view, "style"));
        JYEffectActivityTest.capture();
        assertNotNull(JYEffectActivityTest.field(view, "data"));
        // Turning effects off while the screen is paused and then resuming must hide the view, so
        // the fragment applies the setting again on resume.
        controller.pause();
        effects.findViewById(R.id.use_effect).performClick();
        controller.resume();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void longPressOnLoadedArtworkOpensTheViewer() throws Exception {
        MusicPlayActivity activity = MusicPlayFragmentTest.open(false);
        File image = new File(getClass().getResource("/nowplaying/cover.png").toURI());
        // The artwork path is stored before playAt, so the fragment loads the new image when that
        // song becomes current.
        MusicDatabase.getInstance().updateMusicArtwork(MusicDatabase.getInstance().getMusicList(-1).get(0), image.getPath());
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        ImageView artwork = MusicPlayFragmentTest.find(activity, PlayControlFragment.class).getView().findViewById(R.id.music_play_album);
        // Artwork loads in the background and await gives it up to 3 s. The long click must then
        // be consumed, returning true.
        MusicPlayFragmentTest.await(() -> AlbumArtUtils.hasArtwork(artwork));
        assertTrue(artwork.performLongClick());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAlbumSave.class.getName(), intent.getComponent().getClassName());
        // The viewer receives the image's file path under KEY_IMAGE_URL.
        assertEquals(image.getPath(), intent.getStringExtra("KEY_IMAGE_URL"));
    }
}
