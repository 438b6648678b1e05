/*
 * Robolectric tests for the side menu that opens from the main screen's "me" tab. Each test loads
 * the test library, builds MainActivity, opens the menu and clicks one of its rows. Started
 * screens are only recorded on the activity's or application's shadow, not launched, so a test
 * that needs the target screen builds it itself. That screen then reaches the menu only through
 * singletons such as PlaybackManager and MusicPlayer. The waiting helpers come from
 * MainFragmentTest, and the expected counts come from whatever TestLibrary.scan() loads.
 */
package app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityDriveMode;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityWidget;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.SettingActivity;
import com.prisario.stub.server.LocalServer;
import com.prisario.stub.server.UpdateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preference.Preferences;
import data.MusicDatabase;
import helper.AppSettings;
import playback.PlaybackManager;
import player.MusicPlayer;
import update.UpdateManager;

import static app.fragment.MainFragmentTest.grantStorage;
import static app.fragment.MainFragmentTest.settle;
import static app.fragment.MainFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    /**
     * Builds MainActivity through create, start and resume, then opens the menu, so callers get an
     * activity whose library counts are already shown.
     */
    private static MainActivity openMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        showMenu(activity);
        return activity;
    }

    /**
     * The counts fill in after the tab click rather than during it. The wait therefore checks both
     * that the count view exists and that its text is non-empty; asserting earlier would read a
     * blank count.
     */
    private static void showMenu(MainActivity activity) throws Exception {
        activity.findViewById(R.id.main_tab_me).performClick();
        waitFor(() -> activity.findViewById(R.id.sliding_track_count) != null && text(activity, R.id.sliding_track_count).length() > 0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent from the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity hands back and removes the oldest recorded intent, so calling this
     * once per click keeps each check on the intent that click fired. A click that starts nothing
     * leaves null and fails with NullPointerException.
     */
    private static String clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void updateBadgeLeadsToTheMenuWithLibraryCounts() throws Exception {
        TestLibrary.scan();
        // The handler is registered and the server address is stored under server_url before the
        // activity is built. That way the update check MainActivity makes without any click
        // reaches it and the badge appears.
        LocalServer.handle("/update", new UpdateHandler());
        AppSettings.getInstance().putString("server_url", LocalServer.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.main_menu_badge).isShown());
        showMenu(activity);
        // After the scan the menu must show 4 tracks, 2 albums and 2 artists. Opening the menu
        // clears the badge but leaves the check-update checkbox visible.
        assertEquals("4", text(activity, R.id.sliding_track_count));
        assertEquals("2", text(activity, R.id.sliding_album_count));
        assertEquals("2", text(activity, R.id.sliding_artist_count));
        assertEquals(View.GONE, activity.findViewById(R.id.main_menu_badge).getVisibility());
        assertTrue(activity.findViewById(R.id.checkbox_check_update).isShown());
    }

    @Test
    public void itemsOpenTheirScreens() throws Exception {
        TestLibrary.scan();
        grantStorage();
        MainActivity activity = openMenu();
        assertEquals(SettingActivity.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_setting));
        assertEquals(ActivityTheme.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_theme));
        assertEquals(ActivityEqualizer.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_equalizer));
        assertEquals(ActivityWidget.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_widget));
        assertEquals(ScanMusicActivity.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_scan));
        assertEquals(ActivityHiddenFolders.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_hidden_folder));
        activity.findViewById(R.id.sliding_menu_share).performClick();
        // The share row wraps the real share intent in EXTRA_INTENT, as Intent.createChooser does,
        // so the text is read from the inner intent and must end with the app's store listing id.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=audio.mp3player.music.player"));
        activity.findViewById(R.id.sliding_menu_rate).performClick();
        // The rate row starts its intent from the application context, not the activity, so the
        // intent is recorded on the application's shadow.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=audio.mp3player.music.player", rate.getDataString());
        activity.findViewById(R.id.sliding_menu_library).performClick();
        // Going back to the library runs through posted work, so settle() is needed before the tab
        // layout is visible.
        settle();
        assertTrue(activity.findViewById(R.id.tab_layout).isShown());
    }

    @Test
    public void sleepTimerSetOnItsScreenShowsOnTheMenu() throws Exception {
        TestLibrary.scan();
        MainActivity activity = openMenu();
        assertEquals(ActivitySleep.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_sleep));
        // Robolectric only records the started intent, so the sleep screen is built separately;
        // its timer reaches the menu only through the PlaybackManager singleton.
        ActivitySleep sleep = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        ((ViewGroup) sleep.findViewById(R.id.sleep_durations)).getChildAt(0).performClick();
        assertEquals(PlaybackManager.SLEEP_COUNTING, PlaybackManager.getInstance().getSleepState());
        // The menu's remaining-time row follows the sleep state: it is shown while counting and
        // GONE again after cancel.
        assertTrue(activity.findViewById(R.id.sliding_menu_sleep_surplus_time).isShown());
        sleep.findViewById(R.id.sleep_cancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_menu_sleep_surplus_time).getVisibility());
    }

    @Test
    public void driveModeShowsTheSongAndPlays() throws Exception {
        TestLibrary.scan();
        MainActivity activity = openMenu();
        // The queue is filled before the drive screen is built, since the title that screen shows
        // on creation is compared with the current song.
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
        assertEquals(ActivityDriveMode.class.getName(), clickAndGetStarted(activity, R.id.sliding_menu_driver_mode));
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        assertEquals(MusicPlayer.getInstance().getCurrentMusic().getTitle(), text(drive, R.id.drive_title));
        drive.findViewById(R.id.drive_play_pause).performClick();
        // Playback starts asynchronously, so the test waits for isPlaying before checking that the
        // button shows the playing state.
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertTrue(drive.findViewById(R.id.drive_play_pause).isSelected());
    }

    @Test
    public void updateAndLanguageRowsWork() throws Exception {
        TestLibrary.scan();
        MainActivity activity = openMenu();
        activity.findViewById(R.id.sliding_menu_check_update).performClick();
        // The update row answers through a toast. With no update handler registered in this test,
        // that toast must read start_update_failed.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.start_update_failed), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.sliding_menu_hide_update).performClick();
        assertTrue(UpdateManager.getInstance().isHideUpdate());
        activity.findViewById(R.id.sliding_menu_use_english).performClick();
        // The English row writes preference_use_english into the music_preference store. It is
        // read back with false as the default, so a missing write fails the test.
        assertTrue(new Preferences("music_preference").getBoolean("preference_use_english", false));
    }

    @Test
    public void quitAsksFirstThenCloses() throws Exception {
        TestLibrary.scan();
        MainActivity activity = openMenu();
        activity.findViewById(R.id.sliding_menu_quit).performClick();
        // Quitting first shows a confirmation dialog, and only its positive button finishes the
        // activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_base_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
