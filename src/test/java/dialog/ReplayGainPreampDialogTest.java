/*
 * Checks the replay-gain preamp dialog and how it scales the player's volume. Expected volumes
 * follow 10^(dB/20). The first test uses untagged library songs. The others write a WAV or an MP3
 * holding an ID3 tag with a track gain of -6 dB into a temporary folder, point the media store at
 * that folder, and play the file.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.TestLibrary;
import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;

import com.prisario.stub.media.MediaStoreProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import helper.AppSettings;
import player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class ReplayGainPreampDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // This clears the sample folder so a later test does not scan a temporary folder that
        // JUnit has already deleted.
        MediaStoreProvider.setSampleFolder(null);
    }

    @Test
    public void preampsAreSavedAndCutThePlayersVolume() {
        TestLibrary.scan();
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View dialog = SettingRows.open(activity, R.id.settings_replay_gain);
        SeekBar withTag = dialog.findViewById(R.id.with_tag_seek);
        // At its maximum the tagged slider is +15 dB, and at 0 the untagged one is -15 dB, as the
        // saved floats show.
        withTag.setProgress(withTag.getMax());
        ((SeekBar) dialog.findViewById(R.id.without_tag_seek)).setProgress(0);
        assertEquals("-15.0dB", ((TextView) dialog.findViewById(R.id.without_tag_text)).getText().toString());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(15f, AppSettings.getInstance().getFloat("preamp_with_tag", 0), 0.001f);
        assertEquals(-15f, AppSettings.getInstance().getFloat("preamp_without_tag", 0), 0.001f);
        assertEquals("Tagged +15.0dB, untagged -15.0dB", SettingRows.value(activity, R.id.settings_replay_gain));
        // Library songs carry no tag, so the untagged -15 dB applies: 10^(-15/20) ≈ 0.178.
        assertEquals(0.178f, shadowOf(MusicPlayer.getInstance().getMediaPlayer()).getLeftVolume(), 0.001f);
    }

    @Test
    public void aWavsTrackGainTagPlaysWithTheTaggedPreamp() throws Exception {
        byte[] id3 = trackGainTag();
        // The WAV has a 44-byte PCM header for mono 8000 Hz 16-bit audio, with a byte rate of
        // 16000 and block align 2. It is followed by 1600 zero data bytes (0.1 s), which ends at
        // 1644, then an 8-byte "id3 " chunk header, which ends at 1652, then the tag.
        ByteBuffer wav = ByteBuffer.allocate(1652 + id3.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(1600).position(1644);
        wav.put("id3 ".getBytes()).putInt(id3.length).put(id3);
        Files.write(folder.newFile("Tagged.wav").toPath(), wav.array());
        playOnly();
        // The tag's -6 dB with the default tagged preamp of 0 gives 10^(-6/20) ≈ 0.501.
        assertEquals(0.501f, shadowOf(MusicPlayer.getInstance().getMediaPlayer()).getLeftVolume(), 0.001f);

        View dialog = SettingRows.open(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.settings_replay_gain);
        ((SeekBar) dialog.findViewById(R.id.with_tag_seek)).setProgress(0);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // With the tagged preamp at -15 dB, the gain totals -21 dB, and 10^(-21/20) ≈ 0.089.
        assertEquals(0.089f, shadowOf(MusicPlayer.getInstance().getMediaPlayer()).getLeftVolume(), 0.001f);
    }

    @Test
    public void anMp3ReadsTheTagAtItsStart() throws Exception {
        // The MP3 is nothing but the tag, so the tag is found at byte 0.
        Files.write(folder.newFile("Tagged.mp3").toPath(), trackGainTag());
        playOnly();
        assertEquals(0.501f, shadowOf(MusicPlayer.getInstance().getMediaPlayer()).getLeftVolume(), 0.001f);
    }

    /** An ID3v2.3 tag with a REPLAYGAIN_TRACK_GAIN of -6 dB. */
    private static byte[] trackGainTag() {
        // The TXXX body is an encoding byte 0, the description, a null separator and then the
        // value, 31 bytes in all.
        byte[] frame = "\0REPLAYGAIN_TRACK_GAIN\0-6.00 dB".getBytes(StandardCharsets.ISO_8859_1);
        // ByteBuffer defaults to big-endian, as ID3 needs. The tag size 10 + 31 = 41 is written as
        // a plain int, which matches the syncsafe form because it is below 128. The total is the
        // 10-byte tag header plus the 10-byte frame header plus the body.
        return ByteBuffer.allocate(20 + frame.length).put("ID3".getBytes()).put((byte) 3).putShort((short) 0)
                .putInt(10 + frame.length).put("TXXX".getBytes()).putInt(frame.length).putShort((short) 0).put(frame).array();
    }

    private void playOnly() {
        // The media store is pointed at the temporary folder, so the scan finds only the one
        // written file, and playing position 0 plays it.
        MediaStoreProvider.setSampleFolder(folder.getRoot());
        TestLibrary.scan();
        MusicPlayer.getInstance().playAt(new MusicSet(-1), 0);
    }
}
