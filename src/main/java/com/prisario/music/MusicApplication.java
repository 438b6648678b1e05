package com.prisario.music;

import android.app.Application;

import com.bumptech.glide.Glide;

import artwork.AlbumArtUtils;
import desklyric.DeskLyricManager;
import helper.AppSettings;
import util.AppContext;

/**
 * The application: makes itself reachable through AppContext and teaches Glide to read the
 * pictures embedded in audio files; brings back the desktop lyrics when they were left on.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().setContext(this);
        AlbumArtUtils.register(Glide.get(this).getRegistry());
        if (AppSettings.getInstance().isDeskLyricEnabled()) {
            DeskLyricManager.getInstance();
        }
    }
}
