/*
 * Checks the picture search screen against a local image handler. A keyword with matches fills a
 * grid, and a tap on a picture hands back its address; no match and no server each leave their own
 * message in the empty text. search() waits for that empty text to get any text at all, which
 * marks the end of the search whatever its outcome.
 */
package com.prisario.music.activity;

import static com.prisario.music.ThemesKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.stub.server.ImageSearchHandler;
import com.prisario.stub.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import helper.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumGetterTest {

    /**
     * With server false, no address is stored, so the search cannot reach the handler. reset comes
     * first so that AppSettings and the other singletons are rebuilt for each search within one
     * test.
     */
    private ActivityAlbumGetter search(String keyword, boolean server) throws Exception {
        TestLibrary.reset();
        LocalServer.handle("/images", new ImageSearchHandler());
        AppSettings.getInstance().putString("server_url", server ? LocalServer.start() : "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumGetter.class)
                .putExtra("KEY_SEARCH_KEYWORD", keyword);
        ActivityController<ActivityAlbumGetter> controller = Robolectric.buildActivity(ActivityAlbumGetter.class, intent).setup();
        TextView empty = controller.get().findViewById(R.id.empty_text);
        // Both outcomes, results or failure, put text into the empty text view, so waiting on it
        // does not assume which one happens.
        waitFor(() -> empty.getText().length() > 0);
        return controller.get();
    }

    @Test
    public void tapOnFoundPictureReturnsItsUrl() throws Exception {
        ActivityAlbumGetter activity = search("song one", true);
        GridView grid = activity.findViewById(R.id.grid);
        // The handler answers this keyword with two pictures, and position 1 is the one named
        // after Song One.
        assertEquals(2, grid.getAdapter().getCount());
        // performItemClick with a null view, position 1 and id 1 goes straight to the grid's item
        // listener.
        grid.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("imageUrl").endsWith("/images/Song%20One.png"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMatchAndNoServerShowTheirTexts() throws Exception {
        // Here the server is reached but has nothing for the keyword, which gives a different
        // message from the unreachable server checked next.
        ActivityAlbumGetter activity = search("Nothing Like It", true);
        assertEquals(activity.getString(R.string.search_net_image_failed), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        activity = search("Album X", false);
        assertEquals(activity.getString(R.string.get_net_data_failed), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
    }
}
