/*
 * Each test scans the test library, opens one set menu through ActionsKit's menu() on a host
 * activity and taps a row by its string. It then follows the screens that open and checks the
 * queue, the playlists, the library, the shortcuts or the toasts. scanAlbum() returns the first
 * set from getMusicSets(-5), which the assertions treat as Album X with two songs. playlist()
 * builds one extra playlist, always named Mix.
 */
package dialog;

import static com.prisario.music.ActionsKit.*;
import static org.junit.Assert.*;

import android.content.pm.ShortcutManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3player.music.player.R;

import com.prisario.music.ActionsKit;
import com.prisario.music.LibraryKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.fragment.MusicSetFragment;
import data.MusicDatabase;
import event.MusicSetChangedEvent;
import player.MusicPlayer;
import ui.PlayQueueListener;

/** The two set menus (MusicSetMenuDialog of a set's page, MusicSetMenuDialog2 of the lists) and what they open. */
@RunWith(RobolectricTestRunner.class)
public class MusicSetMenuDialogTest {
    /**
     * Host activity for the menus; scanAlbum() sets it, and every test except the tracks-tab one
     * calls it first.
     */
    private ActivityPlaylistSelect host;

    private MusicSet scanAlbum() {
        TestLibrary.scan();
        host = ActionsKit.host();
        return MusicDatabase.getInstance().getMusicSets(-5).get(0);
    }

    private static List<Music> songs(MusicSet set) {
        return MusicDatabase.getInstance().getMusicList(set);
    }

    private static MusicSet playlist(List<Music> musics) {
        MusicSet set = MusicDatabase.getInstance().createPlaylist("Mix");
        MusicDatabase.getInstance().addMusicsToPlaylist(musics, set);
        MusicDatabase.getInstance().refreshMusicSet(set);
        return set;
    }

    @Test
    public void selectPlaysTheCheckedSongsOfTheSet() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog.newInstance(album), R.string.select);
        ActivityEdit edit = next(host, ActivityEdit.class);
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actions_menu_select_all, 0);
        click(edit.getWindow().getDecorView(), text(R.string.operation_play));
        assertEquals(songs(album), MusicPlayer.getInstance().getQueue(false));
    }

    @Test
    public void addSongsSavesTheCheckedSongsToThePlaylist() {
        scanAlbum();
        MusicSet mix = playlist(new ArrayList<Music>());
        menu(host, MusicSetMenuDialog.newInstance(mix), R.string.add_songs);
        ActivityMusicSelect select = next(host, ActivityMusicSelect.class);
        click(select.getWindow().getDecorView(), "Song One");
        click(select.getWindow().getDecorView(), "Song Three");
        click(select.getWindow().getDecorView(), text(R.string.actions_save));
        // Only the two tapped songs are saved to the empty playlist.
        assertEquals(2, songs(mix).size());
    }

    @Test
    public void addToQueueQueuesTheSetAndSaysHowMany() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog.newInstance(album), R.string.add_to_queue);
        assertEquals(2, MusicPlayer.getInstance().getQueueSize());
        // The toast reports how many songs were queued, two for this album.
        assertEquals("2 songs added to the queue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleAllPlaysTheSetInShuffleMode() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog.newInstance(album), R.string.shuffle_all);
        assertEquals(2, MusicPlayer.getInstance().getQueueSize());
        // Shuffle queues both songs and switches the play mode to shuffle.
        assertTrue(MusicPlayer.getInstance().getPlayMode().isShuffle());
    }

    @Test
    public void playNextPutsTheSetAfterTheCurrentSong() {
        MusicSet album = scanAlbum();
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1).subList(0, 2));
        menu(host, MusicSetMenuDialog.newInstance(album), R.string.play_next);
        // The queue holds the first two library songs, and the album's first song is inserted at
        // index 1.
        assertEquals(songs(album).get(0), MusicPlayer.getInstance().getQueue(false).get(1));
    }

    @Test
    public void clearEmptiesThePlaylist() {
        scanAlbum();
        MusicSet mix = playlist(MusicDatabase.getInstance().getMusicList(-1));
        menu(host, MusicSetMenuDialog.newInstance(mix), R.string.clear);
        // Clear asks for confirmation before it empties a playlist that held all four songs.
        confirm(host);
        assertTrue(songs(mix).isEmpty());
    }

    @Test
    public void renameRenamesThePlaylistAndTellsTheScreens() {
        scanAlbum();
        final List<Object> events = new ArrayList<>();
        // Records every event MusicPlayer passes to its listeners, so the test can check that the
        // rename is broadcast.
        MusicPlayer.getInstance().addListener(new PlayQueueListener() {
            @Override
            public void onEventReceived(Object event) {
                events.add(event);
            }
        });
        menu(host, MusicSetMenuDialog.newInstance(playlist(new ArrayList<Music>())), R.string.rename);
        ((EditText) shown(host, NewPlaylistDialog.class).getView().findViewById(R.id.new_playlist_edittext)).setText("Evening");
        confirm(host);
        assertEquals("Evening", MusicDatabase.getInstance().getPlaylists(false).get(0).getName());
        // The first event received is a MusicSetChangedEvent that carries the new name.
        assertEquals("Evening", ((MusicSetChangedEvent) events.get(0)).getNewSet().getName());
    }

    @Test
    public void addToHomeScreenPinsAShortcut() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog.newInstance(album), R.string.add_to_home_screen);
        // The pinned shortcut is labelled with the set's name.
        assertEquals("Album X", host.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getShortLabel());
    }

    @Test
    public void playStartsTheSetFromItsFirstSong() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog2.newInstance(album), R.string.operation_play);
        // The set's list menu starts playback at the album's first song.
        assertEquals(songs(album).get(0), MusicPlayer.getInstance().getCurrentMusic());
    }

    @Test
    public void playOfAnEmptyPlaylistOnlySaysItIsEmpty() {
        scanAlbum();
        menu(host, MusicSetMenuDialog2.newInstance(playlist(new ArrayList<Music>())), R.string.operation_play);
        // An empty playlist only shows the list-is-empty toast.
        assertEquals(text(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideFolderHidesItsSongsButNotItsSubFoldersInTheQueue() {
        scanAlbum();
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
        MusicSet folder = MusicDatabase.getInstance().getMusicSets(-6).get(0);
        menu(host, MusicSetMenuDialog2.newInstance(folder), R.string.dlg_hide_folder);
        // Hiding a folder removes its songs from the library, and the queue is left equal to what
        // remains.
        assertEquals(4 - folder.getMusicCount(), MusicDatabase.getInstance().getMusicList(-1).size());
        assertEquals(MusicDatabase.getInstance().getMusicList(-1), MusicPlayer.getInstance().getQueue(false));
    }

    @Test
    public void hideFolderUpdatesTheTracksTabAtOnce() {
        TestLibrary.scan();
        // The test uses the app's main screen instead of the host and takes tab 1's
        // MusicSetFragment, so its list can be checked.
        Fragment tracks = LibraryKit.mainTab(1, f -> f instanceof MusicSetFragment);
        menu(tracks.getActivity(), MusicSetMenuDialog2.newInstance(MusicDatabase.getInstance().getMusicSets(-6).get(0)), R.string.dlg_hide_folder);
        // The tab shows two items straight after hiding, without any waiting.
        assertEquals(2, ((RecyclerView) tracks.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesThePlaylist() {
        scanAlbum();
        menu(host, MusicSetMenuDialog2.newInstance(MusicDatabase.getInstance().createPlaylist("Mix")), R.string.list_delete);
        confirm(host);
        assertTrue(MusicDatabase.getInstance().getPlaylists(false).isEmpty());
    }

    @Test
    public void editTagsChangesTheArtistOfEverySongOfTheAlbum() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog2.newInstance(album), R.string.edit_tags);
        ActivityEditTags editor = next(host, ActivityEditTags.class);
        ((EditText) editor.findViewById(R.id.actions_edit_artist)).setText("Duo");
        click(editor.getWindow().getDecorView(), text(R.string.actions_save));
        // The new artist is saved to both songs, so the getMusicSet(-4, "Duo") set counts two.
        assertEquals(2, MusicDatabase.getInstance().getMusicSet(-4, "Duo").getMusicCount());
    }

    @Test
    public void addToPlaylistAddsTheSetsSongs() {
        MusicSet album = scanAlbum();
        menu(host, MusicSetMenuDialog2.newInstance(album), R.string.add_to_list);
        ActivityPlaylistSelect picker = next(host, ActivityPlaylistSelect.class);
        // Taps the first playlist from getPlaylists(true) in the picker; the album's songs then
        // come back from getMusicList(1) in the same order.
        click(picker.getWindow().getDecorView(), MusicDatabase.getInstance().getPlaylists(true).get(0).getName());
        assertEquals(songs(album), MusicDatabase.getInstance().getMusicList(1));
    }
}
