/*
 * Tests the screen that saves a picture to the shared gallery. A loaded image is written under
 * Pictures/Music with a message naming the path. An image that failed to load produces only a
 * toast and no content-resolver insert. open() waits until the loading progress view is hidden,
 * whichever way loading ended.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragment.MusicPlayFragmentTest;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.stub.media.MediaStoreProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumSaveTest {

    private static ActivityAlbumSave open(String imageUrl) throws Exception {
        TestLibrary.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumSave.class).putExtra("KEY_IMAGE_URL", imageUrl);
        ActivityAlbumSave activity = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        View progress = activity.findViewById(R.id.album_save_progress);
        MusicPlayFragmentTest.await(() -> progress.getVisibility() != View.VISIBLE);
        return activity;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheArtworkToTheGalleryAndSaysWhere() throws Exception {
        // A real file from the test resources; native graphics mode lets the image decode and
        // encode as it would on a device.
        File image = new File(getClass().getResource("/nowplaying/cover.png").toURI());
        ActivityAlbumSave activity = open(image.getPath());
        // The provider is registered after the screen opens and before the save click, which is
        // when the gallery insert happens.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.album_save_button).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The message is added to the content view as a second child, after the screen's own
        // layout, and its text is read from that child.
        MusicPlayFragmentTest.await(() -> content.getChildCount() > 1);
        String message = ((TextView) content.getChildAt(1)).getText().toString();
        assertTrue(message, message.startsWith("Saved to Pictures/Music/artwork_") && message.endsWith(".png"));
        // substring(9) drops the leading "Saved to ", leaving a path relative to external storage
        // such as Pictures/Music/artwork_ followed by the rest of the name. The saved file must be
        // exactly as long as the source image.
        assertEquals(image.length(), new File(Environment.getExternalStorageDirectory(), message.substring(9)).length());
    }

    @Test
    public void saveOfAPictureThatDidNotLoadOnlySaysSo() throws Exception {
        ActivityAlbumSave activity = open("/no/such/picture.png");
        activity.findViewById(R.id.album_save_button).performClick();
        assertEquals(activity.getString(R.string.album_load_failed), ShadowToast.getTextOfLatestToast());
        // No insert statement was recorded, so nothing reached the media store.
        assertEquals(0, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }
}
