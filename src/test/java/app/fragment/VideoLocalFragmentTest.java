/*
 * Robolectric tests of the video tab on the main screen. openVideoPage() puts an empty Holiday.mp4
 * into a JUnit temporary folder and points MediaStoreProvider at it. It then scans, starts
 * MainActivity through a kept controller, switches to the video tab and waits for the file name to
 * appear. tearDown() undoes the sample folder and destroys the activity, so each test must have
 * called openVideoPage() first. The tests check the list/grid switch in the page's child container
 * and the hiding of the bars on display events.
 */
package app.fragment;

import android.view.MenuItem;
import android.widget.PopupMenu;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.MainActivity;
import com.prisario.stub.media.MediaStoreProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import display.DisplayChangedEvent;
import settings.VideoSettings;
import videolist.VideoGridFragment;
import videolist.VideoListFragment;

import static app.fragment.MainFragmentTest.showsText;
import static app.fragment.MainFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoLocalFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openVideoPage(); tearDown() destroys the activity through it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openVideoPage() throws Exception {
        // Only the file name matters here: the page is expected to list "Holiday" from this file.
        folder.newFile("Holiday.mp4");
        MediaStoreProvider.setSampleFolder(folder.getRoot());
        TestLibrary.scan();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.main_tab_video).performClick();
        waitFor(() -> showsText(activity.getWindow().getDecorView(), "Holiday"));
        return activity;
    }

    @After
    public void tearDown() {
        // Resetting the sample folder to null keeps later tests from scanning this test's
        // temporary folder.
        MediaStoreProvider.setSampleFolder(null);
        controller.destroy();
    }

    private static VideoLocalFragment page(MainActivity activity) {
        // The video page is found by its fragment tag, "main_page_video".
        return (VideoLocalFragment) activity.getSupportFragmentManager().findFragmentByTag("main_page_video");
    }

    @Test
    public void videoPageListsVideosAndMenuSwitchesToGrid() throws Exception {
        MainActivity activity = openVideoPage();
        VideoLocalFragment page = page(activity);
        // The page starts in list style, with a VideoListFragment in main_video_container.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.main_video_container) instanceof VideoListFragment);
        activity.findViewById(R.id.main_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item id is the style constant itself, so STYLE_GRID selects the grid entry.
        // Clicking it swaps in a VideoGridFragment and stores the style in VideoSettings.
        MenuItem grid = menu.getMenu().findItem(VideoSettings.STYLE_GRID);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(grid);
        waitFor(() -> page.getChildFragmentManager().findFragmentById(R.id.main_video_container) instanceof VideoGridFragment);
        assertEquals(VideoSettings.STYLE_GRID, VideoSettings.getInstance().getVideoStyle());
    }

    @Test
    public void fullscreenDisplayHidesTheBars() throws Exception {
        MainActivity activity = openVideoPage();
        // Both checks come right after post() with no wait, so the page must handle the event on
        // the posting thread. The event built with 3 hides the bottom bar and the control
        // container, and the one built with 0 shows the bottom bar again.
        EventBus.getDefault().post(DisplayChangedEvent.create(3));
        assertFalse(activity.findViewById(R.id.main_bottom_bar).isShown());
        assertFalse(activity.findViewById(R.id.main_control_container).isShown());
        EventBus.getDefault().post(DisplayChangedEvent.create(0));
        assertTrue(activity.findViewById(R.id.main_bottom_bar).isShown());
    }
}
