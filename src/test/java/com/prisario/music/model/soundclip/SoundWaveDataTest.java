/*
 * Tests for the audio editor. It draws a waveform from a song file, zooms, draws silence as thin
 * lines, saves the part between two markers as a new file and database entry, cuts MP3 files by
 * whole frames, and refuses other formats. writeTone builds a WAV file byte by byte, and decodable
 * registers a fake decoded track with ShadowMediaExtractor. Tests that point MediaStoreProvider at
 * a temporary folder rely on tearDown to clear it afterwards.
 */
package com.prisario.music.model.soundclip;

import static com.prisario.music.ActionsKit.*;
import static org.junit.Assert.*;

import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.mp3player.music.player.R;

import com.prisario.music.ActionsKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.stub.media.MediaStoreProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import data.MusicDatabase;
import dialog.MusicMenuDialog;

@RunWith(RobolectricTestRunner.class)
public class SoundWaveDataTest {

    @After
    public void tearDown() {
        // Clearing the sample folder keeps later tests from scanning this test's temporary files.
        MediaStoreProvider.setSampleFolder(null);
    }

    /** 20 s of an 8 kHz 8-bit tone whose loudness rises and falls to amplitude: 1000 frames of 1/50 s. */
    private static File writeTone(File file, int amplitude) throws Exception {
        // 8000 samples a second for 20 s gives 160000 one-byte samples.
        int samples = 8000 * 20;
        // The standard WAV header is 44 bytes, followed by the sample bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field, which is 36 header bytes plus the
        // data. The fmt chunk reads: PCM, one channel, 8000 Hz, 8000 bytes per second, 1-byte
        // blocks, 8 bits.
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            // |sin(iπ/8000)| repeats every 8000 samples, so loudness rises from 0 to full and back
            // once each second.
            double level = Math.abs(Math.sin(i * Math.PI / 8000));
            // 8-bit WAV samples are unsigned with 128 as silence. Amplitude 120 keeps values
            // between 8 and 248; amplitude 0 gives a constant 128.
            wav.put((byte) (128 + amplitude * level * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    private static ActivityAudioEditor open(Music music) {
        // Opens the editor as a user would, through the song menu's audio editor entry on a host
        // screen, and returns the activity that next reports as started.
        ActivityPlaylistSelect host = ActionsKit.host();
        menu(host, MusicMenuDialog.newInstance(new MusicSet(-1), music), R.string.audio_editor_title);
        return next(host, ActivityAudioEditor.class);
    }

    private static void drag(View wave, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up at one height. A drag that starts at a marker's x moves that marker to
        // the end point.
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 100, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 100, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 100, 0));
    }

    private static void save(ActivityAudioEditor editor) {
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // settle lets the save's background work and its toast finish before the test reads files.
        TestLibrary.settle();
    }

    @Test
    public void audioEditorShowsTheWaveformAndZooms() throws Exception {
        TestLibrary.reset();
        File tone = writeTone(File.createTempFile("tone", ".wav"), 120);
        Music music = new Music(7, tone.getPath(), "Tone", "Artist", "Album", "Pop", 20000, tone.length(), 0);
        ActivityAudioEditor editor = open(music);
        SoundWaveView wave = editor.findViewById(R.id.actions_wave);
        // 20 s at 1/50 s per line gives 1000 lines, one per pixel across the 1000-px view.
        assertEquals(1000, wave.getWaveData().getLineCount());
        assertEquals(1000, wave.getWidth());
        editor.findViewById(R.id.actions_zoom_in).performClick();
        TestLibrary.settle();
        assertEquals(500, wave.getWaveData().getLineCount());
        // One zoom step halves the lines to 500 and disables zoom-in, so this is the deepest zoom.
        assertFalse(editor.findViewById(R.id.actions_zoom_in).isEnabled());
        assertTrue(editor.findViewById(R.id.actions_zoom_out).isEnabled());
        editor.findViewById(R.id.actions_zoom_out).performClick();
        TestLibrary.settle();
        assertEquals(1000, wave.getWaveData().getLineCount());
    }

    @Test
    public void silenceIsDrawnAsTheThinnestLines() throws Exception {
        TestLibrary.reset();
        File silence = writeTone(File.createTempFile("silence", ".wav"), 0);
        ActivityAudioEditor editor = open(new Music(8, silence.getPath(), "Silence", "Artist", "Album", "Pop", 20000, silence.length(), 0));
        // Lines come four floats at a time, as x0, y0, x1, y1. A silent frame spans exactly 1 unit
        // vertically.
        float[] lines = ((SoundWaveView) editor.findViewById(R.id.actions_wave)).getWaveData().getVisibleLines(0, 1000);
        for (int i = 0; i < lines.length; i += 4) {
            assertEquals(1, lines[i + 3] - lines[i + 1], 0.001f);
        }
    }

    @Test
    public void savesTheMarkedPartAsANewSong() throws Exception {
        File folder = Files.createTempDirectory("cut").toFile();
        byte[] source = Files.readAllBytes(writeTone(new File(folder, "Tone.wav"), 120).toPath());
        MediaStoreProvider.setSampleFolder(folder);
        TestLibrary.scan();
        ActivityAudioEditor editor = open(MusicDatabase.getInstance().getMusicList(-1).get(0));
        View wave = editor.findViewById(R.id.actions_wave);
        // With 1000 px across 20 s, dragging the start marker from 0 to 250 puts it at 5 s.
        drag(wave, 0, 250);
        // Dragging the end marker from 1000 to 750 puts it at 15 s, so the part is 10 s long.
        drag(wave, 1000, 750);
        save(editor);
        // A second save of the same part does not overwrite the first; it writes the next numbered
        // name, "Tone (2).wav".
        save(editor);
        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        byte[] cut = Files.readAllBytes(new File(folder, "Tone (1).wav").toPath());
        // 5 s and 15 s of one-byte 8 kHz samples are data offsets 40000 and 120000 past the
        // 44-byte header. The cut's data must be exactly those bytes.
        assertArrayEquals(Arrays.copyOfRange(source, 44 + 40000, 44 + 120000), Arrays.copyOfRange(cut, 44, cut.length));
        assertArrayEquals(source, Files.readAllBytes(new File(folder, "Tone.wav").toPath()));
        assertTrue(new File(folder, "Tone (2).wav").exists());
        Music song = MusicDatabase.getInstance().getMusicList(-1).get(1);
        assertEquals("Tone (1)", song.getTitle());
        assertEquals(10000, song.getDuration());
        // Moving the start marker from 250 to 800 takes it past the end marker at 750, leaving no
        // part, so saving only shows the empty toast and writes no file.
        drag(wave, 250, 800);
        save(editor);
        assertEquals(editor.getString(R.string.audio_editor_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(3, folder.list().length);
    }

    /** Registers 10 s of 8 kHz samples as what the platform's decoder reads from the file. */
    private static Music decodable(File file, String mime) {
        // The decoded samples come from this registration, not from the file's bytes, so the
        // waveform exists even for an ogg file of zeros.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), MediaFormat.createAudioFormat(mime, 8000, 1), new byte[160000]);
        return new Music(9, file.getPath(), "Song", "Artist", "Album", "Pop", 10000, file.length(), 0);
    }

    @Test
    public void cutsTheMp3FramesOfThePartAndRefusesOtherFormats() throws Exception {
        File folder = Files.createTempDirectory("mp3").toFile();
        ByteBuffer mp3 = ByteBuffer.allocate(20 + 400 * 417);
        // An ID3 header with tag size 10, then 10 tag bytes, makes the 20-byte prefix counted in
        // the buffer size.
        mp3.put("ID3".getBytes()).put(new byte[]{3, 0, 0, 0, 0, 0, 10}).put(new byte[10]);
        for (int i = 0; i < 400; i++) {
            // Each frame is a 4-byte header, a 2-byte frame index and 411 zero bytes, 417 bytes in
            // all. The index lets the test see which frame a cut starts with.
            mp3.putInt(0xfffb9000).putShort((short) i).put(new byte[411]);
        }
        File song = new File(folder, "Song.mp3");
        Files.write(song.toPath(), mp3.array());
        MediaStoreProvider.setSampleFolder(folder);
        TestLibrary.scan();
        ActivityAudioEditor editor = open(decodable(song, "audio/mpeg"));
        drag(editor.findViewById(R.id.actions_wave), 0, 100);
        drag(editor.findViewById(R.id.actions_wave), 500, 250);
        save(editor);
        ByteBuffer cut = ByteBuffer.wrap(Files.readAllBytes(new File(folder, "Song (1).mp3").toPath()));
        // The cut is a whole number of frames, 115 of them, with no ID3 prefix copied.
        assertEquals(115 * 417, cut.capacity());
        // The short at offset 4 is the first kept frame's index, so the cut begins at frame 77.
        assertEquals(77, cut.getShort(4));
        File ogg = new File(folder, "Song.ogg");
        Files.write(ogg.toPath(), new byte[100]);
        // A vorbis file decodes for the waveform, but saving only shows the unsupported toast.
        save(open(decodable(ogg, "audio/vorbis")));
        assertEquals(editor.getString(R.string.audio_editor_unsupported), ShadowToast.getTextOfLatestToast());
    }
}
