/*
 * One activity runs two background jobs through BaseActivity's reloadData, and the type of the tag
 * tells them apart. A String tag holds the path to decode into a SoundClip. An int[] tag holds the
 * start and end times to cut and save. onLoadFinished branches on the same tag type: after a load
 * it shows the waveform and adds the Save menu item, and after a save it reports the outcome. Zoom
 * changes only the SoundWaveData that SoundWaveView already holds, and the enabled state of the
 * zoom buttons follows it.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveData;
import com.prisario.music.model.soundclip.SoundWaveView;

import java.io.File;
import java.io.IOException;

import player.MusicPlayer;
import skin.SkinConfig;
import soundfile.SoundClip;
import util.ToastUtils;
import util.ViewUtil;
import utils.StatusBarUtil;

/**
 * The audio editor: the song's waveform (its file decoded by SoundClip, drawn from SoundWaveData)
 * with zoom in and zoom out. Save writes the part between the start and end markers as a new
 * song beside the source, "title (n)" with the first free n, and adds it to the library; only
 * WAV and MP3 files can be cut.
 */
public class ActivityAudioEditor extends BaseActivity implements View.OnClickListener {
    private Music music;
    private SoundWaveView waveView;
    private TextView messageView;
    private View zoomIn;
    private View zoomOut;

    public static void start(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityAudioEditor.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actions_activity_audio_editor;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Precondition: the activity must be opened through start, because the title is read from
        // music on the very next lines.
        music = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(music.getTitle());
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        waveView = findViewById(R.id.actions_wave);
        messageView = findViewById(R.id.actions_wave_message);
        zoomIn = findViewById(R.id.actions_zoom_in);
        zoomOut = findViewById(R.id.actions_zoom_out);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
        // No waveform exists yet at this point, so getWaveData is null and both zoom buttons start
        // disabled.
        updateZoomButtons();
        reloadData(music.getPath());
    }

    @Override
    protected Object loadInBackground(Object tag) {
        try {
            if (tag instanceof String) {
                // Decoding runs off the main thread. On failure the catch below returns null.
                return SoundClip.load((String) tag);
            }
            // The save branch. It can only run after a successful load, because the Save item that
            // leads here is added only then.
            SoundClip clip = waveView.getWaveData().getSoundClip();
            File file = null;
            // Starts at 1 and tries each name until one is free. For example, if "Song (1).mp3"
            // exists but "Song (2).mp3" does not, the loop stops at 2. The file == null test lets
            // the first pass run.
            for (int i = 1; file == null || file.exists(); i++) {
                file = new File(new File(music.getPath()).getParentFile(), music.getTitle() + " (" + i + ")." + clip.getFileType());
            }
            // The tag holds {start, end}, both in the units that getTimeOfPosition returns in
            // save.
            clip.save(file, ((int[]) tag)[0], ((int[]) tag)[1]);
            // Both the system media store and the app's own library are told about the new file.
            MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
            ScanMusicActivity.scanFile(this, file.getPath());
            return file;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        // The save result, either a File or null. On success the player's lists are told to
        // refresh so the new song appears.
        if (!(tag instanceof String)) {
            ToastUtils.show(this, result == null ? R.string.failed : R.string.audio_editor_succeed);
            MusicPlayer.getInstance().notifyMusicListChanged();
            return;
        }
        if (result == null) {
            messageView.setText(R.string.actions_wave_error);
            return;
        }
        // On a successful load the error message view is hidden.
        ViewUtil.setGone(messageView, true);
        SoundWaveData waveData = new SoundWaveData(null);
        waveData.setSoundClip((SoundClip) result);
        waveView.setWaveData(waveData);
        // Posted so the buttons are checked only after the view has handled the new data.
        waveView.post(new Runnable() {
            @Override
            public void run() {
                updateZoomButtons();
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The Save item is added only here, so saving is impossible while nothing is loaded or the
        // load failed.
        toolbar.getMenu().add(0, R.id.menu_save, 0, R.string.audio_editor_save).setIcon(R.drawable.vector_menu_item_trim)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });
    }

    private void save() {
        SoundWaveData waveData = waveView.getWaveData();
        // Marker 0 is the start and marker 1 is the end, each turned from a view position into a
        // time.
        int start = waveData.getTimeOfPosition(waveView.getMarker(0));
        int end = waveData.getTimeOfPosition(waveView.getMarker(1));
        String type = waveData.getSoundClip().getFileType();
        // Type is checked before range, so a file that cannot be cut shows the unsupported message
        // even when its range is valid.
        if (!"wav".equals(type) && !"mp3".equals(type)) {
            ToastUtils.show(this, R.string.audio_editor_unsupported);
        } else if (end <= start) {
            ToastUtils.show(this, R.string.audio_editor_empty);
        } else {
            reloadData(new int[]{start, end});
        }
    }

    @Override
    public void applySkin(SkinConfig skin) {
        super.applySkin(skin);
        waveView.setColors(skin.getSecondaryColor(), skin.getTextColor());
    }

    @Override
    public void onClick(View v) {
        SoundWaveData waveData = waveView.getWaveData();
        // Only the two zoom buttons have this listener, so any click that is not zoomIn means
        // zoomOut.
        if (v == zoomIn) {
            waveData.zoomIn();
        } else {
            waveData.zoomOut();
        }
        // Sets the changed data again so the view redraws at the new zoom.
        waveView.setWaveData(waveData);
        waveView.post(new Runnable() {
            @Override
            public void run() {
                updateZoomButtons();
            }
        });
    }

    private void updateZoomButtons() {
        SoundWaveData waveData = waveView.getWaveData();
        // Each button is enabled only while wave data exists and allows that direction.
        zoomIn.setEnabled(waveData != null && waveData.canZoomIn());
        zoomOut.setEnabled(waveData != null && waveData.canZoomOut());
    }
}
