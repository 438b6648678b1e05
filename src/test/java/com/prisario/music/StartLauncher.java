/*
 * Boots the whole app in Robolectric the way a device would, with the sample songs, a local HTTP
 * server and granted storage permissions, then captures what the first screen shows. All of the
 * set-up must come before buildActivity, because the provider, the server handlers and the
 * settings are read once MainActivity runs. After a fixed stretch of main-looper time, the
 * window's decor view is drawn into a PNG and its visible texts are printed depth first, for a
 * person to inspect; nothing is asserted.
 */
package com.prisario.music;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.MainActivity;
import com.prisario.stub.media.MediaStoreProvider;
import com.prisario.stub.server.ImageSearchHandler;
import com.prisario.stub.server.LocalServer;
import com.prisario.stub.server.NetEaseHandler;
import com.prisario.stub.server.ThemeHandler;
import com.prisario.stub.server.UpdateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import helper.AppSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for MainActivity and nothing more. It serves the sample folder
 * through the media-store stand-in (the app scans it), starts the local server for the app's
 * outside requests, grants the storage permission the user would grant, boots MainActivity
 * through its normal lifecycle, lets the main looper run for a few seconds, then writes
 * target/start.png and prints every visible text. Run with: mvn -q test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // Registers MediaStoreProvider under the media store authority, so the app's media-store
        // queries during its scan are answered by it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Handlers are bound to their path prefixes before start(), so every request the running
        // app makes already finds its route.
        LocalServer.handle("/update", new UpdateHandler());
        LocalServer.handle("/themes", new ThemeHandler());
        LocalServer.handle("/images", new ImageSearchHandler());
        LocalServer.handle("/netease", new NetEaseHandler());
        // The returned base address is what the settings below are built on; for example, the
        // search address becomes that base followed by /netease/api/search/get/web.
        String server = LocalServer.start();
        AppSettings.getInstance().putString("server_url", server);
        AppSettings.getInstance().putString("netease_search_url", server + "/netease/api/search/get/web");
        AppSettings.getInstance().putString("netease_lyric_url", server + "/netease/api/song/lyric");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() drives the normal lifecycle through resume and makes the window visible, so the
        // decor view is laid out with a real size before it is drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Sixty rounds of 50 ms advance the looper clock by 3 seconds in total. The real sleep
        // gives background threads about the same 3 seconds of wall time to post their results
        // back to the main thread.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at 360 by 640 dp and xhdpi, a window
        // filling the screen gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the result of mkdirs is ignored
        // because the folder may already exist.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(decor);
    }

    /**
     * Walks the tree depth first in child order and prints each shown TextView with non-empty
     * text; buttons and edit fields count too, as subclasses. isShown also requires every ancestor
     * to be visible, so texts inside hidden containers are left out.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
