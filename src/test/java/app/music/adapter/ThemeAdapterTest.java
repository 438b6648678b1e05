/*
 * Robolectric tests of the theme picker screen, ActivityTheme, and its tiles. setUp() resets the
 * app state, builds the screen and waits until the adapter has items and rows. tile() lays the
 * list out tall before each lookup, so far positions also have bound holders. The tests apply,
 * blur, pick, delete, edit and download themes. They read the result back from ThemeManager's
 * current theme and from the Preferences files the themes are saved in.
 */
package app.music.adapter;

import static com.prisario.music.ThemesKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.ThemesKit;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.stub.server.LocalServer;
import com.prisario.stub.server.ThemeHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.theme.PictureColorTheme;
import dialog.SkinMenuDialog;
import preference.Preferences;
import helper.AppSettings;
import net.UrlHelper;
import skin.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeAdapterTest {

    private ActivityTheme activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestLibrary.reset();
        activity = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // Tiles load asynchronously, so tests wait until the adapter has items and at least one
        // row is attached.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
    }

    private View tile(int position, int id) {
        // measure(0, 0) passes UNSPECIFIED specs. A 1080 by 6000 layout then binds enough rows
        // that positions such as 5 have a holder; without it, findViewHolderForAdapterPosition
        // could return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static PictureColorTheme current() {
        // The cast assumes the current theme is always a PictureColorTheme in these tests.
        return (PictureColorTheme) ThemeManager.getInstance().getCurrentTheme();
    }

    @Test
    public void tapAppliesThemeAndMovesTheCheckMark() throws Exception {
        // Tile 1 holds the check mark at start and tile 2 does not. After tile 2 is applied, its
        // image name is saved under key_theme_url in skin_config and the mark moves to tile 2.
        assertEquals(View.VISIBLE, tile(1, R.id.theme_check).getVisibility());
        assertEquals(View.GONE, tile(2, R.id.theme_check).getVisibility());
        tile(2, R.id.theme_image).performClick();
        waitFor(() -> "skin/res/bg_001.webp".equals(current().getImageName()));
        assertEquals("skin/res/bg_001.webp", new Preferences("skin_config").getString("key_theme_url", null));
        assertEquals(View.GONE, tile(1, R.id.theme_check).getVisibility());
        assertEquals(View.VISIBLE, tile(2, R.id.theme_check).getVisibility());
    }

    @Test
    public void nightModeStaysAfterARestartAndItsEndBringsThePreviousThemeBack() throws Exception {
        tile(2, R.id.theme_image).performClick();
        waitFor(() -> "skin/res/bg_001.webp".equals(current().getImageName()));
        // A copy of the applied theme with sample size 8 is made current before night mode is
        // switched on. This lets the test check that the exact pre-night theme, with its sample
        // size, is restored later.
        PictureColorTheme blurred = current().copy(true);
        blurred.setSampleSize(8);
        ThemeManager.getInstance().setCurrentTheme(blurred);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_night, 0);
        assertTrue(current().isNightMode());
        // The reset and the new activity stand in for a restart: night mode and the checked menu
        // item must survive it.
        TestLibrary.reset();
        activity = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(current().isNightMode());
        assertTrue(menu.findItem(R.id.menu_night).isChecked());
        // Turning night mode off is expected to bring back type 2, the bg_001 image and sample
        // size 8.
        menu.performIdentifierAction(R.id.menu_night, 0);
        assertFalse(menu.findItem(R.id.menu_night).isChecked());
        assertEquals(2, current().getType());
        assertEquals("skin/res/bg_001.webp", current().getImageName());
        assertEquals(8, current().getSampleSize());
    }

    @Test
    public void pickedPictureBecomesAThemeThatCanBeDeleted() throws Exception {
        // Tile 0's add button starts an ACTION_PICK for a result, and the picked image is then fed
        // back as RESULT_OK with a file Uri from the LocalServer data folder.
        tile(0, R.id.theme_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(LocalServer.getDataFolder(), "images/Album X.png"))));
        waitFor(() -> current().getMode() == 1);
        // The applied image name is a path to a copy that must exist on disk, and that path is
        // what skin_custom stores under key_custom_urls.
        File copy = new File(current().getImageName());
        assertTrue(copy.exists());
        assertEquals(copy.getPath(), new Preferences("skin_custom").getString("key_custom_urls", null));
        // The picked picture becomes the last tile, so its position is the item count minus one.
        int position = list.getAdapter().getItemCount() - 1;
        tile(position, R.id.theme_image).performLongClick();
        // Deleting it from the SkinMenuDialog switches the theme away from mode 1, clears
        // key_custom_urls and removes the copied file.
        ThemesKit.dialogView(activity, SkinMenuDialog.class).findViewById(R.id.skin_delete).performClick();
        waitFor(() -> current().getMode() == 3);
        assertEquals("", new Preferences("skin_custom").getString("key_custom_urls", null));
        assertFalse(copy.exists());
    }

    @Test
    public void editFromTheMenuOpensTheEditor() throws Exception {
        tile(2, R.id.theme_image).performLongClick();
        View menu = ThemesKit.dialogView(activity, SkinMenuDialog.class);
        // For the built-in tile 2 the menu hides delete, and edit opens ActivityThemeEdit.
        assertEquals(View.GONE, menu.findViewById(R.id.skin_delete).getVisibility());
        menu.findViewById(R.id.skin_edit).performClick();
        assertEquals(ActivityThemeEdit.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkThemeIsDownloadedFromTheThemeServer() throws Exception {
        LocalServer.handle("/themes", new ThemeHandler());
        // server_url points the app at the local test server that serves /themes through
        // ThemeHandler.
        AppSettings.getInstance().putString("server_url", LocalServer.start());
        // The fixed url is used both as the cache key and as the expected image name of tile 5's
        // theme, whatever address the local server has.
        String url = "http://themes.invalid/themes/bg_004.webp";
        View progress = tile(5, R.id.theme_progress);
        // Tapping tile 5's progress view starts the download. Its end is seen when the view turns
        // GONE; after that the success toast is shown and the cache file exists.
        progress.performClick();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(UrlHelper.getCachePath(url)).exists());
        // Applying the downloaded tile sets the url as the image name, with mode 2.
        tile(5, R.id.theme_image).performClick();
        waitFor(() -> url.equals(current().getImageName()));
        assertEquals(2, current().getMode());
    }
}
