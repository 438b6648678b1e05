/*
 * Drives ArtworkDialog end to end under Robolectric. Each test opens the dialog from a song or set
 * menu, taps one picture source, answers the picker activity the dialog started, and then polls
 * the database for the stored path. setUp scans the library, serves images from LocalServer and
 * keeps one song, so artwork() always reads that song's entry. Saving is not finished when the
 * click returns, so results are waited for with waitFor rather than asserted at once.
 */
package dialog;

import static com.prisario.music.ThemesKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import audio.mp3player.music.player.R;

import com.prisario.crop.CropActivity;
import com.prisario.music.TestLibrary;
import com.prisario.music.ThemesKit;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.stub.server.ImageSearchHandler;
import com.prisario.stub.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import data.MusicDatabase;

@RunWith(RobolectricTestRunner.class)
public class ArtworkDialogTest {

    private BaseActivity host;
    private Music song;
    private String server;

    @Before
    public void setUp() throws Exception {
        TestLibrary.scan();
        LocalServer.handle("/images", new ImageSearchHandler());
        server = LocalServer.start();
        host = Robolectric.buildActivity(ActivityAlbumMusic.class).setup().get();
        // The song is picked by title rather than by position, and get() throws if the scan
        // produced no song titled Song One.
        song = MusicDatabase.getInstance().getMusicList(-1).stream().filter(m -> m.getTitle().equals("Song One")).findFirst().get();
    }

    /** Taps "Manage artwork" in the song's menu, or in the set's when song is null. */
    private View open(MusicSet set, Music song) {
        DialogFragment menu = song != null ? MusicMenuDialog.newInstance(set, song) : MusicSetMenuDialog.newInstance(set);
        menu.show(host.getSupportFragmentManager(), "menu");
        // Idling the main looper lets the fragment transaction run, so menu.getView() is non-null
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<>();
        // The first match is the row's label, and the click goes to its parent view, the row that
        // holds it.
        menu.getView().findViewsWithText(rows, host.getString(R.string.dlg_manage_artwork), View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        return ThemesKit.dialogView(host, ArtworkDialog.class);
    }

    private View open(Music song) {
        return open(new MusicSet(-1), song);
    }

    private String artwork() {
        return MusicDatabase.getInstance().getMusicArtwork(song);
    }

    /** Answers the picker the dialog started with the given result. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        // This removes the next recorded start-for-result, so a test calls it once for each picker
        // the dialog opens; idling afterwards runs the host's result handling before the caller
        // looks at the database.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void galleryPictureIsCroppedToASquareAndStored() throws Exception {
        open(song).findViewById(R.id.album_from_gallery).performClick();
        File picked = new File(LocalServer.getDataFolder(), "images/Song One (live).png");
        // The gallery picker is expected under request code 10, and answering it makes the dialog
        // start a crop activity.
        assertEquals(10, answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))).requestCode);
        ShadowActivity.IntentForResult cropRequest = shadowOf(host).getNextStartedActivityForResult();
        // The crop screen is built from the dialog's own request intent, its Crop button is
        // pressed, and its result is relayed to the host by hand with receiveResult.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
        ArrayList<View> button = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(button, "Crop", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        shadowOf(host).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> artwork() != null);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size of the stored file, and 40 by 40 shows the picked
        // picture was cropped to a square.
        BitmapFactory.decodeFile(artwork(), size);
        assertEquals(40, size.outWidth);
        assertEquals(40, size.outHeight);
    }

    @Test
    public void netPictureIsDownloadedAndResetDeletesIt() throws Exception {
        open(song).findViewById(R.id.album_from_net).performClick();
        // The %20 is the space in the served file name Album X.png, and the returned intent shows
        // the search picker was seeded with the song's title.
        Intent search = answer(Activity.RESULT_OK, new Intent().putExtra("imageUrl", server + "/images/Album%20X.png")).intent;
        assertEquals("Song One", search.getStringExtra("KEY_SEARCH_KEYWORD"));
        waitFor(() -> artwork() != null);
        File file = new File(artwork());
        // The stored file must equal the served one byte for byte, so the download is saved
        // unchanged.
        assertArrayEquals(Files.readAllBytes(new File(LocalServer.getDataFolder(), "images/Album X.png").toPath()), Files.readAllBytes(file.toPath()));
        open(song).findViewById(R.id.album_from_reset).performClick();
        // Reset must clear both the database entry and the file on disk.
        waitFor(() -> artwork() == null && !file.exists());
    }

    @Test
    public void albumPictureGoesToAllItsSongsAndBackFromTheAlbumOption() throws Exception {
        MusicSet album = MusicDatabase.getInstance().getMusicSet(-5, "Album X");
        View view = open(album, null);
        // When the dialog is opened from the set menu, the apply-all row names the album rather
        // than a single song.
        assertEquals(host.getString(R.string.album_apply_all_album), ((TextView) view.findViewById(R.id.album_apply_all_type)).getText().toString());
        view.findViewById(R.id.album_apply_all).performClick();
        view.findViewById(R.id.album_from_net).performClick();
        answer(Activity.RESULT_OK, new Intent().putExtra("imageUrl", server + "/images/Album%20Y.png"));
        waitFor(() -> artwork() != null);
        String path = MusicDatabase.getInstance().getSetArtwork(-5, "Album X");
        waitFor(() -> MusicDatabase.getInstance().getMusicList(album).stream().allMatch(m -> path.equals(MusicDatabase.getInstance().getMusicArtwork(m))));
        open(song).findViewById(R.id.album_from_reset).performClick();
        waitFor(() -> artwork() == null);
        View albumOption = open(song).findViewById(R.id.album_from_album_artwork);
        // Its visibility is polled because the row becomes visible only after the dialog has
        // opened.
        waitFor(() -> albumOption.getVisibility() == View.VISIBLE);
        albumOption.performClick();
        // Choosing the album option points the reset song back at the album's path.
        waitFor(() -> path.equals(artwork()));
    }
}
