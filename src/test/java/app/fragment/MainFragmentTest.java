/*
 * Robolectric tests for MainActivity's tab screen, plus static helpers that the other test classes
 * share. waitFor and settle advance the main looper and also sleep in real time, because loading
 * runs off the main thread and needs wall-clock time to post back. The tests cover the first-run
 * permission flow, saved tab settings, the For you guide and search.
 */
package app.fragment;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.stub.media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.MainTabHelper;
import helper.AppSettings;
import player.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 150 rounds of 20 ms, about 3 s of looper and wall time, and stops as
        // soon as done holds. The final idle runs anything posted at the end before the assert.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public static void settle() throws InterruptedException {
        // A fixed 20 rounds, about 400 ms, with no condition that stops it early.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static boolean showsText(View view, String text) {
        // Matches only a shown TextView whose text is exactly equal. contentEquals compares
        // against any CharSequence, styled text included.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first over the children; a view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static void grantStorage() {
        // Grants only READ_MEDIA_AUDIO, the permission PermissionUtils checks from API 33.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    private static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.tab_layout);
    }

    @Test
    public void startAsksForTheMusicScansItOnceAllowedAndShowsTheTabs() throws Exception {
        TestLibrary.reset();
        // The stub provider answers MediaStore queries under the real authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no grant yet, starting the activity must request the audio permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        grantStorage();
        // 0 is PERMISSION_GRANTED; the result is delivered by hand because Robolectric shows no
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        waitFor(() -> showsText(activity.getWindow().getDecorView(), "Song Three"));
        TabLayout tabs = tabs(activity);
        // A fresh start shows six tabs, from For you to Folders, with the second one selected.
        assertEquals(6, tabs.getTabCount());
        assertEquals("For you", tabs.getTabAt(0).getText());
        assertEquals("Folders", tabs.getTabAt(5).getText());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.main_control_container));
    }

    @Test
    public void savedTabListIsShownAndTheSelectedTabRemembered() throws Exception {
        TestLibrary.scan();
        AppSettings.getInstance().setMainTabs("0,1;1,1;2,0;3,1;4,1");
        AppSettings.getInstance().setMainTab(3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        TabLayout tabs = tabs(controller.get());
        assertEquals(5, tabs.getTabCount());
        assertEquals("Folders", tabs.getTabAt(4).getText());
        assertEquals("Artists", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        tabs.getTabAt(3).select();
        settle();
        controller.pause();
        // Position 3 was selected but 4 is saved, so the stored value is not the on-screen
        // position.
        assertEquals(4, AppSettings.getInstance().getMainTab());
    }

    @Test
    public void unreadableTabSettingGivesAllTabs() {
        TestLibrary.reset();
        AppSettings.getInstance().setMainTabs("0,1;1,x;2,1;3,1;4,1");
        // The non-number x makes the saved list unreadable, so the default tab list comes back
        // instead.
        assertEquals(MainTabHelper.defaultTabs(), MainTabHelper.loadTabList());
    }

    @Test
    public void forYouTabShowsThePlaylistGuideOnce() throws Exception {
        TestLibrary.scan();
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tabs(activity).getTabAt(0).select();
        waitFor(() -> activity.findViewById(R.id.gide_button) != null);
        // While the guide is up the play bar is hidden; the click removes the guide and shows the
        // bar again.
        assertEquals(View.GONE, activity.findViewById(R.id.main_control_container).getVisibility());
        activity.findViewById(R.id.gide_button).performClick();
        settle();
        assertNull(activity.findViewById(R.id.gide_button));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_control_container).getVisibility());
        tabs(activity).getTabAt(1).select();
        tabs(activity).getTabAt(0).select();
        settle();
        // Leaving the tab and coming back does not bring the guide back.
        assertNull(activity.findViewById(R.id.gide_button));
    }

    @Test
    public void searchFindsTitleOrArtistAndPlaysTheTappedSong() throws Exception {
        TestLibrary.scan();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_search).performClick();
        assertEquals(ActivitySearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Built separately, because the recorded intent only names the search activity.
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        EditText input = search.findViewById(R.id.search_input);
        RecyclerView list = search.findViewById(R.id.search_list);
        input.setText("artist b");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // Measuring and laying out by hand gives the list children to click.
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals("Song Four", MusicPlayer.getInstance().getCurrentMusic().getTitle());
        input.setText("nothing like this");
        // A query with no match empties the list without waiting, and the empty view then shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(search.findViewById(R.id.search_empty).isShown());
    }
}
