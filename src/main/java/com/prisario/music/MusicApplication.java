/*
 * Sets up process-wide state once, when the process starts, before any activity is created. The
 * context goes into AppContext first; after that comes Glide's embedded-artwork support, then the
 * desktop lyrics, the equalizer and the widgets. Each of those managers is started by calling its
 * getInstance.
 */
package com.prisario.music;

import android.app.Application;

import com.bumptech.glide.Glide;

import artwork.AlbumArtUtils;
import com.prisario.music.widget.MusicWidgetProvider;
import desklyric.DeskLyricManager;
import equalizer.EqualizerManager;
import helper.AppSettings;
import util.AppContext;

/**
 * The application: makes itself reachable through AppContext and teaches Glide to read the
 * pictures embedded in audio files; brings back the desktop lyrics when they were left on, puts
 * the saved sound effects on the player and has the home-screen widgets follow it.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so the context is already set for everything that is started after it.
        AppContext.getInstance().setContext(this);
        AlbumArtUtils.register(Glide.get(this).getRegistry());
        if (AppSettings.getInstance().isDeskLyricEnabled()) {
            // Called only for its side effect of creating the manager, which brings the lyrics
            // back when the saved setting has them on.
            DeskLyricManager.getInstance();
        }
        EqualizerManager.getInstance();
        MusicWidgetProvider.followPlayer(this);
    }
}
