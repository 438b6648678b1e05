/*
 * Robolectric tests for the widget picker screen and for a placed small widget. open sets up the
 * permission and the shadow AppWidgetManager's pin support before it builds the activity, because
 * setup runs the activity's lifecycle straight away. tapFirstWidget waits for the list and taps
 * its first row; both helpers are public for other tests. A successful tap is checked by the count
 * of MusicWidgetSmall ids and a toast; an unsuccessful one by a dialog fragment.
 */
package com.prisario.music.activity;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.widget.MusicWidgetSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import dialog.WidgetTipsDialog;
import helper.MusicSetProvider;
import player.MusicPlayer;

import static com.prisario.music.activity.ActivityHiddenFoldersTest.titles;
import static com.prisario.music.activity.ActivityHiddenFoldersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityWidgetTest {

    public static ActivityWidget open(boolean pinSupported) {
        // Grants READ_MEDIA_AUDIO, so the activity starts with audio access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        widgets().setRequestPinAppWidgetSupported(pinSupported);
        return Robolectric.buildActivity(ActivityWidget.class).setup().get();
    }

    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static int pinnedSmallWidgets() {
        // Counts the widget ids bound to the MusicWidgetSmall provider. It is 0 before a pin and 1
        // after a successful pin request.
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())
                .getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(), MusicWidgetSmall.class)).length;
    }

    public static void tapFirstWidget(ActivityWidget activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows appear only after the list loads, so a tap before the wait would find no child.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheWidgetsAndATapPinsOneWithItsToast() throws Exception {
        TestLibrary.reset();
        ActivityWidget activity = open(true);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // Portrait gives a grid of two columns; the landscape test expects three.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Now playing, 4 × 1", ((TextView) list.getChildAt(0).findViewById(R.id.widget_title)).getText().toString());
        assertEquals("Now playing, 4 × 2", ((TextView) list.getChildAt(1).findViewById(R.id.widget_title)).getText().toString());
        tapFirstWidget(activity);
        assertEquals(1, pinnedSmallWidgets());
        assertEquals("Widget added to the home screen", ShadowToast.getTextOfLatestToast());
        // No fragment is attached, so the tips dialog was not shown when pinning worked.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void listedManufacturersGetTheTipsInsteadOfAPinRequest() throws Exception {
        TestLibrary.reset();
        // With this manufacturer set, a tap shows WidgetTipsDialog instead of requesting a pin,
        // and nothing is pinned.
        ShadowBuild.setManufacturer("Xiaomi");
        ActivityWidget activity = open(true);
        tapFirstWidget(activity);
        assertEquals(0, pinnedSmallWidgets());
        assertEquals(WidgetTipsDialog.class, activity.getSupportFragmentManager().getFragments().get(0).getClass());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsThreeColumns() {
        TestLibrary.reset();
        ActivityWidget activity = open(true);
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void aPlacedWidgetShowsTheCurrentSong() throws Exception {
        TestLibrary.scan();
        // Creates a widget the way the launcher would, using the hidden_widget_small layout, so
        // its views can be read through getViewFor.
        int id = widgets().createWidget(MusicWidgetSmall.class, R.layout.hidden_widget_small);
        TextView title = widgets().getViewFor(id).findViewById(R.id.widget_music_title);
        assertEquals("No song playing", title.getText().toString());
        // Starts the song at index 2 of the default set. The widget then has to leave the "No song
        // playing" text and show that song's title.
        MusicPlayer.getInstance().playAt(MusicSetProvider.getDefaultSet(RuntimeEnvironment.getApplication()), 2);
        waitFor(() -> !"No song playing".equals(((TextView) widgets().getViewFor(id).findViewById(R.id.widget_music_title)).getText().toString()));
        assertEquals(MusicPlayer.getInstance().getCurrentMusic().getTitle(),
                ((TextView) widgets().getViewFor(id).findViewById(R.id.widget_music_title)).getText().toString());
    }
}
