/*
 * Counts the library on open and, on request, imports the songs the media store reports. scan and
 * scanFile are static so other code can import without this screen; both query the external audio
 * table and hand the cursor to MusicDatabase. The screen runs its work on BackgroundExecutor and
 * posts results back with runOnUiThread. After a scan it tells MusicPlayer the list changed and
 * turns the button into a close button.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.mp3player.music.player.R;

import data.BackgroundExecutor;
import data.MusicDatabase;
import player.MusicPlayer;

/**
 * The library scan screen: shows how many songs the library holds; "Scan" reads the device's
 * media store into MusicDatabase and shows how many songs it found, then the button closes.
 */
public class ScanMusicActivity extends AppCompatActivity {

    private TextView countView;
    private Button button;

    /**
     * Reads every music row of MediaStore.Audio.Media into the library and returns how many
     * there were; 0 when the media store cannot be read.
     */
    public static int scan(Context context) {
        // The selection keeps only rows flagged as music; other audio with IS_MUSIC 0 is skipped.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null) {
            return 0;
        }
        // The count is importMusic's return, taken before the cursor is closed.
        int count = MusicDatabase.getInstance().importMusic(cursor);
        cursor.close();
        return count;
    }

    /**
     * Adds one file's media-store row to the library, or updates it, keeping the other songs.
     */
    public static void scanFile(Context context, String path) {
        // Matches the one file by its DATA path, bound as an argument so the path needs no
        // escaping.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        MusicDatabase.getInstance().importMusic(cursor, false);
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_music);
        countView = findViewById(R.id.scan_count);
        button = findViewById(R.id.scan_button);
        button.setOnClickListener(v -> startScan());
        BackgroundExecutor.execute(() -> {
            // The library count is read off the main thread and shown when ready.
            int count = MusicDatabase.getInstance().getMusicList(-1).size();
            runOnUiThread(() -> countView.setText(getString(R.string.data_scan_library, count)));
        });
    }

    private void startScan() {
        countView.setText(R.string.data_scan_running);
        // Disabled until the scan finishes, so a second tap cannot start another scan alongside
        // it.
        button.setEnabled(false);
        Context context = getApplicationContext();
        BackgroundExecutor.execute(() -> {
            int count = scan(context);
            runOnUiThread(() -> onScanFinished(count));
        });
    }

    private void onScanFinished(int count) {
        countView.setText(getString(R.string.data_scan_found, count));
        button.setText(R.string.data_scan_close);
        button.setEnabled(true);
        // From now on the button only closes the screen; scanning again means reopening it.
        button.setOnClickListener(v -> finish());
        // Lets listening screens reload their lists from the new library.
        MusicPlayer.getInstance().notifyMusicListChanged();
    }
}
