/*
 * The time and step helpers forward to TimeFormatUtil or return fixed values. getQualityFlagResId
 * checks the file suffix before the bitrate. saveToGallery reads only the image header to learn
 * its type and names the copy by the current time. It writes through MediaStore on Android 10 and
 * later, or straight into the public Pictures folder before that.
 */
package player;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import common.TimeFormatUtil;
import util.FolderUtils;
import util.IoUtils;

/**
 * Small helpers of the player screens: times as mm:ss, the forward/backward step buttons, the
 * quality flag of a queue row, finding a song in the queue, and saving a picture to the gallery.
 */
public final class ImageSaver {

    /**
     * 10000 ms, the distance both step buttons move.
     */
    private static final int SEEK_STEP = 10000;
    /**
     * The sub-folder of Pictures that saved images go into.
     */
    private static final String GALLERY_FOLDER = "Music";
    /**
     * Compared with the suffix after lower-casing, so a name ending in FLAC matches too.
     */
    private static final List<String> LOSSLESS = Arrays.asList("flac", "wav", "ape", "alac", "aiff");

    private ImageSaver() {
    }

    /**
     * A play position or length in milliseconds as mm:ss.
     */
    public static String formatTime(long time) {
        // The long is cast to int before formatting.
        return TimeFormatUtil.formatDuration((int) time);
    }

    public static String formatDuration(int duration) {
        return TimeFormatUtil.formatDuration(duration);
    }

    public static int getForwardIcon() {
        return R.drawable.nowplaying_forward;
    }

    public static int getBackwardIcon() {
        return R.drawable.nowplaying_backward;
    }

    /**
     * Milliseconds the forward button moves; the backward step is the same distance back.
     */
    public static int getForwardStep() {
        return SEEK_STEP;
    }

    public static int getBackwardStep() {
        // Negative, so adding it to the position moves back.
        return -SEEK_STEP;
    }

    /**
     * The flag drawn on a queue row: lossless files get "SQ", 320 kbps and more "HQ", others none (0).
     */
    public static int getQualityFlagResId(Music music) {
        String suffix = FolderUtils.getSuffix(music.getPath(), false).toLowerCase(Locale.US);
        // A lossless suffix wins whatever the bitrate, so a flac file always gets SQ.
        if (LOSSLESS.contains(suffix)) {
            return R.drawable.nowplaying_flag_sq;
        }
        // The bitrate is compared in bits per second: 320000 or more gets HQ, while 256000 gets no
        // flag.
        if (music.getBitrate() >= 320000) {
            return R.drawable.nowplaying_flag_hq;
        }
        return 0;
    }

    /**
     * True when the row's song is the song playing (same id and path).
     */
    public static boolean isCurrent(Music current, Music item) {
        // Relies on Music.equals, and a null current never matches.
        return current != null && current.equals(item);
    }

    public static int indexOf(List<Music> list, Music music) {
        // Uses equals as well, so an equal entry is found even when the list holds a different
        // instance.
        return list.indexOf(music);
    }

    /**
     * Copies the picture file into the gallery (Pictures/Music) through the media store and
     * returns where it went, or null when it could not be written.
     */
    public static String saveToGallery(Application application, File file, boolean isGif) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which fills outMimeType without decoding
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // A GIF is typed by the caller's flag instead of the decoded header.
        String type = isGif ? "image/gif" : options.outMimeType;
        // The current milliseconds make the name unique per save, with the extension taken from
        // the MIME type.
        String name = "artwork_" + System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        ContentResolver resolver = application.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, type);
        String shownPath;
        OutputStream output = null;
        InputStream input = null;
        try {
            // From API 29 the file is placed through RELATIVE_PATH and written through the content
            // URI. The returned path is then relative, Pictures/Music/name.
            if (Build.VERSION.SDK_INT >= 29) {
                shownPath = Environment.DIRECTORY_PICTURES + "/" + GALLERY_FOLDER + "/" + name;
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + GALLERY_FOLDER);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A failed insert returns null before any stream is opened.
                if (uri == null) {
                    return null;
                }
                output = resolver.openOutputStream(uri);
            } else {
                // Below API 29 the file is written directly into the public Pictures/Music folder,
                // which is created if needed. A media row carrying the absolute path is inserted,
                // and that absolute path is what the method returns.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GALLERY_FOLDER);
                dir.mkdirs();
                File target = new File(dir, name);
                shownPath = target.getAbsolutePath();
                output = new FileOutputStream(target);
                values.put(MediaStore.Images.Media.DATA, shownPath);
                // The row is inserted before the bytes are copied.
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            input = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8192-byte chunks until the end of the stream.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return shownPath;
        } catch (IOException e) {
            // A failed read or write gives null; the finally block still closes both streams.
            return null;
        } finally {
            IoUtils.close(input);
            IoUtils.close(output);
        }
    }
}
