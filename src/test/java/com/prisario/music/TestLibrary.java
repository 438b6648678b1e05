/*
 * Gives each test a fresh app state. reset() clears cached singletons across the app's own classes
 * and gives every MediaPlayer source a fixed media info. scan() adds the media-store provider and
 * runs the app's scan into the database. settle() drains the main looper and the background
 * executor in turn. Tests call scan(), or reset() alone when no songs are needed, before touching
 * any getInstance(), and call settle() after each action that hands work to a background thread.
 */
package com.prisario.music;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;

import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.stub.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import data.BackgroundExecutor;

/**
 * The host's part for tests: the media-store stand-in over src/test/resources/sample, scanned
 * into the database, and a media info for every file Robolectric's MediaPlayer is given.
 * Robolectric keeps the app's classes loaded between tests, so reset() drops every lazily made
 * singleton (a non-final static field of the class's own type) before a test builds its own.
 */
public final class TestLibrary {

    private TestLibrary() {
    }

    /**
     * Returns whatever ScanMusicActivity.scan reports. reset runs first so the scan fills a
     * database rebuilt for this test, not one still held by a singleton from an earlier test.
     */
    public static int scan() {
        reset();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return ScanMusicActivity.scan(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper and waits for the background executor, a few rounds. */
    public static void settle() {
        // Four rounds let a chain of hand-offs from main thread to background and back finish, up
        // to four steps long. A latch wait that runs out after 5 seconds returns false and the
        // round simply carries on, so a stuck task shows up only in the test's own assertions.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            BackgroundExecutor.execute(latch::countDown);
            try {
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void reset() {
        // Every source a MediaPlayer is given reports a duration of 60000 ms and no preparation
        // delay, so playback can be prepared without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            // Locates the directory holding the app's compiled classes: the URL of
            // player/MusicPlayer.class, minus its file name and its package folder, is the root.
            // This needs the classes as plain files on disk, since a resource inside a jar cannot
            // become a File.
            Path root = new File(TestLibrary.class.getClassLoader().getResource("player/MusicPlayer.class").toURI()).toPath()
                    .getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                // Paths are relative and use the platform separator, which resetClass turns into
                // dots. The prefix filter skips framework and library packages, and the bare
                // android prefix also covers androidx, so only the app's own classes are touched.
                files.map(root::relativize).map(Path::toString)
                        .filter(name -> name.endsWith(".class") && !name.startsWith("android") && !name.startsWith("com/google")
                                && !name.startsWith("com/bumptech") && !name.startsWith("kotlin") && !name.startsWith("org/"))
                        .forEach(TestLibrary::resetClass);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resetClass(String file) {
        try {
            // initialize is false, so a class not yet used is only loaded and its static
            // initializer does not run; its static fields can still be set.
            Class<?> cls = Class.forName(file.replace('/', '.').replace(".class", ""), false, TestLibrary.class.getClassLoader());
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only a non-final static field whose type is exactly the class itself is cleared,
                // such as a MusicPlayer field inside MusicPlayer. Fields typed as an interface, a
                // superclass or a subclass are left as they are.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
