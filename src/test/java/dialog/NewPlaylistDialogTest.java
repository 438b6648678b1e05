/*
 * Checks the new-playlist name dialog and the generic confirm dialog by showing them directly in
 * an ActivityPlaylistSelect host and pressing confirm. The first test feeds the dialog two bad
 * names in turn and reads the latest toast after each. The second creates a list from two songs.
 * The third confirms a delete task and checks that the player queue empties.
 */
package dialog;

import static com.prisario.music.ActionsKit.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import audio.mp3player.music.player.R;

import com.prisario.music.ActionsKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import data.MusicDatabase;
import player.MusicPlayer;
import task.MusicDeleteTask;

/** The playlist name dialog and the confirm dialog (BaseDialog) where no menu opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewPlaylistDialogTest {

    @Test
    public void emptyAndUsedNamesAreRefusedAndTheDialogStays() {
        TestLibrary.scan();
        ActivityPlaylistSelect host = ActionsKit.host();
        show(host, NewPlaylistDialog.newInstance(0));
        EditText name = shown(host, NewPlaylistDialog.class).getView().findViewById(R.id.new_playlist_edittext);
        name.setText("");
        confirm(host);
        assertEquals(text(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        // The name comes from the list returned with true. The false list is still empty
        // afterwards, so the clash is with an existing list and neither refusal created a
        // playlist.
        name.setText(MusicDatabase.getInstance().getPlaylists(true).get(0).getName());
        confirm(host);
        assertEquals(text(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MusicDatabase.getInstance().getPlaylists(false).size());
        // Looking the dialog up again after both refusals checks that it is still showing.
        shown(host, NewPlaylistDialog.class);
    }

    @Test
    public void createAndAddMakesAPlaylistHoldingTheSongs() {
        TestLibrary.scan();
        // The sublist from 1 to 3 holds the second and third songs, so the check below also covers
        // their order.
        List<Music> songs = MusicDatabase.getInstance().getMusicList(-1).subList(1, 3);
        ActivityPlaylistSelect host = ActionsKit.host();
        show(host, NewPlaylistDialog.newInstanceForMusics(songs, 2));
        confirm(host);
        MusicSet created = MusicDatabase.getInstance().getPlaylists(false).get(0);
        // No list of the false kind existed before, so the default name is the new_list text
        // followed by " 1".
        assertEquals(text(R.string.new_list) + " 1", created.getName());
        assertEquals(songs, MusicDatabase.getInstance().getMusicList(created));
    }

    @Test
    public void confirmDialogClearsTheQueue() {
        TestLibrary.scan();
        // The queue is filled with the whole library first, so an empty queue afterwards can only
        // come from confirming the task.
        MusicPlayer.getInstance().setPlayQueue(MusicDatabase.getInstance().getMusicList(-1));
        ActivityPlaylistSelect host = ActionsKit.host();
        show(host, BaseDialog.newInstanceWithData(4, new MusicDeleteTask().setMusicSet(new MusicSet(-9))));
        confirm(host);
        assertEquals(0, MusicPlayer.getInstance().getQueueSize());
    }
}
