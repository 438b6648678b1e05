package com.prisario.music;

import android.provider.MediaStore;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.stub.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for tests: the media-store stand-in over src/test/resources/sample, scanned
 * into the database, and a media info for every file Robolectric's MediaPlayer is given.
 */
public final class TestLibrary {

    private TestLibrary() {
    }

    public static int scan() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return ScanMusicActivity.scan(RuntimeEnvironment.getApplication());
    }
}
