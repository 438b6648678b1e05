/*
 * Each test scans the test library, takes a host activity from ActionsKit, opens one song menu
 * with menu() and taps a row by its string. It then follows the screens that open with next(),
 * click(), shown() and confirm(), and checks the queue, the playlists, the library or the files.
 * Tests that delete files first copy the sample files so that real files exist to remove.
 */
package dialog;

import static com.prisario.music.ActionsKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.ActionsKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.stub.media.MediaStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import data.MusicDatabase;
import player.MusicPlayer;

/** The two song menus (MusicMenuDialog in a set, MusicMenuDialog2 in the queue) and what they open. */
@RunWith(RobolectricTestRunner.class)
public class MusicMenuDialogTest {
    /**
     * Host activity for the menus; scan() sets it, so scan() must run before any menu is opened.
     */
    private ActivityPlaylistSelect host;

    @After
    public void tearDown() {
        // Clears the sample folder a test may have set, so it does not carry into the next test.
        MediaStoreProvider.setSampleFolder(null);
    }

    private List<Music> scan() {
        TestLibrary.scan();
        host = ActionsKit.host();
        return songs();
    }

    private static List<Music> songs() {
        return MusicDatabase.getInstance().getMusicList(-1);
    }

    private static MusicSet playlist(String name, List<Music> musics) {
        MusicSet set = MusicDatabase.getInstance().createPlaylist(name);
        MusicDatabase.getInstance().addMusicsToPlaylist(musics, set);
        return set;
    }

    /**
     * Maps a content URI back to a file path through its _data column, and assumes the query
     * returns at least one row.
     */
    private String pathOf(Uri uri) {
        Cursor cursor = host.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        cursor.moveToFirst();
        return cursor.getString(0);
    }

    @Test
    public void playNextPutsTheSongAfterTheCurrentOne() {
        List<Music> songs = scan();
        MusicPlayer.getInstance().setPlayQueue(songs.subList(0, 2));
        menu(host, MusicMenuDialog.newInstance(new MusicSet(-1), songs.get(3)), R.string.play_next);
        // With a two-song queue, the chosen song lands at index 1, right after the first.
        assertEquals(songs.get(3), MusicPlayer.getInstance().getQueue(false).get(1));
    }

    @Test
    public void addToPlaylistAddsTheSongToTheTappedPlaylist() {
        List<Music> songs = scan();
        MusicSet road = playlist("Road", songs.subList(1, 2));
        menu(host, MusicMenuDialog.newInstance(new MusicSet(-1), songs.get(0)), R.string.add_to_list);
        ActivityPlaylistSelect picker = next(host, ActivityPlaylistSelect.class);
        click(picker.getWindow().getDecorView(), "Road");
        // Road held one song, so a size of two means the tapped playlist got the new one; the
        // picker then closes.
        assertEquals(2, MusicDatabase.getInstance().getMusicList(road).size());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void newPlaylistRowCreatesAFreeNameWithTheSong() {
        List<Music> songs = scan();
        // A playlist with suffix 1 already exists, so the new one must take suffix 2.
        MusicDatabase.getInstance().createPlaylist(text(R.string.new_list) + " 1");
        menu(host, MusicMenuDialog2.newInstance(songs.get(0)), R.string.add_to_list);
        ActivityPlaylistSelect picker = next(host, ActivityPlaylistSelect.class);
        click(picker.getWindow().getDecorView(), text(R.string.new_list));
        confirm(picker);
        // Index 1 assumes the new playlist is listed after the existing one.
        MusicSet created = MusicDatabase.getInstance().getPlaylists(false).get(1);
        assertEquals(text(R.string.new_list) + " 2", created.getName());
        assertEquals(songs.subList(0, 1), MusicDatabase.getInstance().getMusicList(created));
    }

    @Test
    public void removeTakesTheSongOutOfThePlaylistOnly() {
        List<Music> songs = scan();
        MusicSet mix = playlist("Mix", songs.subList(0, 2));
        menu(host, MusicMenuDialog.newInstance(mix, songs.get(0)), R.string.remove);
        confirm(host);
        assertEquals(songs.subList(1, 2), MusicDatabase.getInstance().getMusicList(mix));
        // The library still has all four songs; only the playlist lost one.
        assertEquals(4, songs().size());
    }

    @Test
    public void removeWithTheCheckRowAlsoDeletesTheFile() throws Exception {
        // The samples are copied so the song's file really exists and its deletion can be checked.
        copySamples();
        Music song = scan().get(0);
        menu(host, MusicMenuDialog.newInstance(playlist("Mix", songs()), song), R.string.remove);
        // Checking the delete-file row in the confirmation turns removal from the playlist into
        // deletion of the file.
        click(shown(host, BaseDialog.class).getView(), text(R.string.actions_delete_file_too));
        confirm(host);
        assertFalse(new File(song.getPath()).exists());
        assertFalse(songs().contains(song));
    }

    @Test
    public void deleteRemovesTheFileFromDeviceAndLibrary() throws Exception {
        copySamples();
        Music song = scan().get(2);
        menu(host, MusicMenuDialog2.newInstance(song), R.string.delete);
        confirm(host);
        assertFalse(new File(song.getPath()).exists());
        assertFalse(songs().contains(song));
    }

    @Test
    public void removeFromQueueDropsTheSongAtOnce() {
        List<Music> songs = scan();
        MusicPlayer.getInstance().setPlayQueue(songs);
        menu(host, MusicMenuDialog2.newInstance(songs.get(1)), R.string.remove_from_queue);
        // Four songs were queued and three are left, with no confirmation needed.
        assertEquals(3, MusicPlayer.getInstance().getQueueSize());
    }

    @Test
    public void shareSendsTheSongsMediaUri() {
        Music song = scan().get(1);
        menu(host, MusicMenuDialog2.newInstance(song), R.string.dlg_share_music);
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, and
        // its stream URI must resolve to the song's file.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(song.getPath(), pathOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void ringtoneMakesTheSongTheDefaultRingtone() {
        Music song = scan().get(2);
        menu(host, MusicMenuDialog.newInstance(new MusicSet(-1), song), R.string.dlg_ringtone);
        confirm(host);
        // After the confirmation, the default ringtone URI resolves back to the song's path.
        assertEquals(song.getPath(), pathOf(RingtoneManager.getActualDefaultRingtoneUri(host, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void detailsReadTheFormatAndEditSavesTags() {
        Music song = scan().get(0);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        // A fake track is registered for the song's file, so the details dialog reads 8000 Hz and
        // 64000 bps, which it shows as 64 kbps.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[0]);
        menu(host, MusicMenuDialog.newInstance(new MusicSet(-1), song), R.string.details);
        View details = shown(host, MusicDetailDialog.class).getView();
        assertEquals("8000 Hz", ((TextView) details.findViewById(R.id.tv_music_detail_sample)).getText().toString());
        assertEquals("64 kbps", ((TextView) details.findViewById(R.id.tv_music_detail_bit)).getText().toString());
        click(details, text(R.string.edit_tags));
        ActivityEditTags editor = next(host, ActivityEditTags.class);
        ((EditText) editor.findViewById(R.id.actions_edit_title)).setText("A New One");
        click(editor.getWindow().getDecorView(), text(R.string.actions_save));
        assertEquals("A New One", songs().get(0).getTitle());
        // A full rescan from ScanMusicActivity must keep the edited title rather than restore the
        // old one.
        Robolectric.buildActivity(ScanMusicActivity.class).setup().get().findViewById(R.id.scan_button).performClick();
        TestLibrary.settle();
        assertEquals("A New One", songs().get(0).getTitle());
    }
}
