package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mp3player.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveData;
import com.prisario.music.model.soundclip.SoundWaveView;

import java.io.IOException;

import skin.SkinConfig;
import soundfile.SoundClip;
import util.ViewUtil;
import utils.StatusBarUtil;

/**
 * The audio editor: the song's waveform (its file decoded by SoundClip, drawn from SoundWaveData)
 * with zoom in and zoom out.
 */
public class ActivityAudioEditor extends BaseActivity implements View.OnClickListener {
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
        Music music = getIntent().getParcelableExtra("music");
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
        updateZoomButtons();
        reloadData(music.getPath());
    }

    @Override
    protected Object loadInBackground(Object path) {
        try {
            return SoundClip.load((String) path);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onLoadFinished(Object tag, Object result) {
        if (result == null) {
            messageView.setText(R.string.actions_wave_error);
            return;
        }
        ViewUtil.setGone(messageView, true);
        SoundWaveData waveData = new SoundWaveData(null);
        waveData.setSoundClip((SoundClip) result);
        waveView.setWaveData(waveData);
        waveView.post(new Runnable() {
            @Override
            public void run() {
                updateZoomButtons();
            }
        });
    }

    @Override
    public void applySkin(SkinConfig skin) {
        super.applySkin(skin);
        waveView.setColors(skin.getSecondaryColor(), skin.getTextColor());
    }

    @Override
    public void onClick(View v) {
        SoundWaveData waveData = waveView.getWaveData();
        if (v == zoomIn) {
            waveData.zoomIn();
        } else {
            waveData.zoomOut();
        }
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
        zoomIn.setEnabled(waveData != null && waveData.canZoomIn());
        zoomOut.setEnabled(waveData != null && waveData.canZoomOut());
    }
}
