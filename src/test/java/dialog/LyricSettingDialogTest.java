/*
 * Checks LyricSettingDialog, opened from the player's lyric settings button. It covers the
 * desktop-lyrics switch with its overlay permission and the floating LyricView window, the rows
 * shown for a lyric without timestamps, and the feedback dialog. Each test scans the library and
 * starts the player through PlayLyricFragmentTest's helpers.
 */
package dialog;

import static app.fragment.PlayLyricFragmentTest.find;
import static app.fragment.PlayLyricFragmentTest.idle;
import static app.fragment.PlayLyricFragmentTest.start;
import static app.fragment.PlayLyricFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import data.MusicDatabase;
import helper.AppSettings;
import lyricfile.LyricFileHelper;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class LyricSettingDialogTest {

    private static View openSettings(MusicPlayActivity host) {
        host.findViewById(R.id.music_play_lrc_setting).performClick();
        idle();
        return host.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting").getView();
    }

    private static LyricView findOverlay() {
        // Walks the views added to Robolectric's window manager and returns the first LyricView,
        // or null once the overlay has been removed.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof LyricView) {
                return (LyricView) view;
            }
        }
        return null;
    }

    @Test
    public void deskLyricsAskForThePermissionThenShowTheCurrentLineWhilePlaying() throws Exception {
        TestLibrary.scan();
        ActivityController<MusicPlayActivity> controller = start("Song One");
        View desk = openSettings(controller.get()).findViewById(R.id.lyric_desk_select);
        desk.performClick();
        idle();
        // Without the overlay permission, the switch opens the system permission page and leaves
        // the setting off.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertFalse(AppSettings.getInstance().isDeskLyricEnabled());
        ShadowSettings.setCanDrawOverlays(true);
        // After the permission is granted, pausing and resuming the activity makes it check again,
        // which turns the switch on and adds the overlay.
        controller.pause().resume();
        idle();
        assertTrue(desk.isSelected());
        LyricView overlay = findOverlay();
        waitFor(() -> overlay.getLyric() != null);
        MusicPlayer.getInstance().seekTo(260, false);
        idle();
        // Seeking to 260 and idling shows the second lyric line on the overlay, exposed as its
        // content description.
        assertEquals("second line", overlay.getContentDescription());
        MusicPlayer.getInstance().togglePlayPause();
        idle();
        // Pausing playback removes the overlay window.
        assertNull(findOverlay());
    }

    @Test
    public void aLyricWithoutTimesOffersAutoScrollInsteadOfColourAndTiming() throws Exception {
        TestLibrary.scan();
        Music music = MusicDatabase.getInstance().getMusicList(-1).get(2);
        // A lyric of plain lines is saved at the song's lyric path before the player starts, so
        // this is the lyric it loads.
        LyricFileHelper.saveLyric("just words\nwithout times", LyricFileHelper.getLyricPath(music, music.getPath()));
        MusicPlayActivity host = start(music.getTitle()).get();
        LyricView view = host.findViewById(R.id.music_play_lrc_view);
        waitFor(() -> view.getLyric() != null);
        View dialog = openSettings(host);
        // With no times in the lyric, the auto-scroll row is shown and the colour and timing rows
        // are hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyric_auto_scroll_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lyric_color_select).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lyric_adjust_settings).getVisibility());
        dialog.findViewById(R.id.lyric_auto_scroll_select).performClick();
        // The switch is stored under lyric_auto_scroll and confirmed with a toast.
        assertTrue(AppSettings.getInstance().getBoolean("lyric_auto_scroll", false));
        assertEquals(host.getString(R.string.lyric_auto_scroll_on), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRowsCloseWithThanks() {
        TestLibrary.scan();
        MusicPlayActivity host = start("Song One").get();
        openSettings(host).findViewById(R.id.lyric_feedback).performClick();
        idle();
        LyricFeedbackDialog feedback = find(host, LyricFeedbackDialog.class);
        feedback.getView().findViewById(R.id.lyric_feedback_2).performClick();
        idle();
        // Choosing a feedback row dismisses the feedback dialog and shows a thanks toast.
        assertFalse(feedback.isAdded());
        assertEquals(host.getString(R.string.lyric_feedback_succeed), ShadowToast.getTextOfLatestToast());
    }
}
