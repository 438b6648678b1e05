package com.prisario.music.model.soundclip;

import static com.prisario.music.ActionsKit.*;
import static org.junit.Assert.*;

import audio.mp3player.music.player.R;

import com.prisario.music.ActionsKit;
import com.prisario.music.TestLibrary;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import dialog.MusicMenuDialog;

@RunWith(RobolectricTestRunner.class)
public class SoundWaveDataTest {

    /** 20 s of an 8 kHz 8-bit tone whose loudness rises and falls: 1000 frames of 1/50 s. */
    private static File writeTone() throws Exception {
        int samples = 8000 * 20;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            double level = Math.abs(Math.sin(i * Math.PI / 8000));
            wav.put((byte) (128 + 120 * level * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        File file = File.createTempFile("tone", ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    @Test
    public void audioEditorShowsTheWaveformAndZooms() throws Exception {
        TestLibrary.reset();
        File tone = writeTone();
        Music music = new Music(7, tone.getPath(), "Tone", "Artist", "Album", "Pop", 20000, tone.length(), 0);
        ActivityPlaylistSelect host = ActionsKit.host();
        menu(host, MusicMenuDialog.newInstance(new MusicSet(-1), music), R.string.audio_editor_title);
        ActivityAudioEditor editor = next(host, ActivityAudioEditor.class);
        SoundWaveView wave = editor.findViewById(R.id.actions_wave);
        assertEquals(1000, wave.getWaveData().getLineCount());
        assertEquals(1000, wave.getWidth());
        editor.findViewById(R.id.actions_zoom_in).performClick();
        TestLibrary.settle();
        assertEquals(500, wave.getWaveData().getLineCount());
        assertFalse(editor.findViewById(R.id.actions_zoom_in).isEnabled());
        assertTrue(editor.findViewById(R.id.actions_zoom_out).isEnabled());
        editor.findViewById(R.id.actions_zoom_out).performClick();
        TestLibrary.settle();
        assertEquals(1000, wave.getWaveData().getLineCount());
    }
}
