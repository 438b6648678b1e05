/*
 * A lazily created, field-free instance reads two audio numbers from a song's file path.
 * MediaExtractor is tried first, on the first track whose MIME type is audio.
 * MediaMetadataRetriever is asked only when that gives no positive bitrate, including when the
 * extractor failed outright. No state survives between calls, so the same instance can serve
 * several songs one after another.
 */
package data;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.prisario.music.entity.Music;

/**
 * Reads a song's bitrate and sample rate from its file: the sample rate from the audio track's
 * format (MediaExtractor), the bitrate from the track's format or else the file's metadata
 * (MediaMetadataRetriever). A value that cannot be read is 0.
 */
public class AudioInfoProvider {
    private static AudioInfoProvider instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AudioInfoProvider getInstance() {
        if (instance == null) {
            instance = new AudioInfoProvider();
        }
        return instance;
    }

    /**
     * Index 0 is the bitrate (bits per second), index 1 the sample rate (Hz). Blocks on file
     * reads: call it off the main thread.
     */
    public int[] readAudioInfo(Music music) {
        // Both slots start at 0, which is the "unknown" value the callers get back when a read
        // fails.
        int[] info = new int[2];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(music.getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is read; the break skips every later track. A format
                // key the track lacks leaves its slot at 0.
                if (mime != null && mime.startsWith("audio/")) {
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        info[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // An unreadable file leaves both values unknown.
        } finally {
            // Released in finally, so the extractor is freed after a failed setDataSource as well.
            extractor.release();
        }
        // The fallback also runs when the track reported a bitrate of 0 or less. The sample rate
        // is never looked up a second way.
        if (info[0] <= 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(music.getPath());
                String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (bitrate != null) {
                    // A value that does not parse throws NumberFormatException; the catch below
                    // takes it and the bitrate stays 0.
                    info[0] = Integer.parseInt(bitrate);
                }
                retriever.release();
            } catch (Exception e) {
                // No metadata: the bitrate stays unknown.
            }
        }
        return info;
    }
}
