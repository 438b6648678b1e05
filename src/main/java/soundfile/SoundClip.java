/*
 * load picks the WAV reader or the platform decoder by suffix. Both feed every sample value,
 * channels interleaved, to add, which builds one gain per frame; finish flushes the last partial
 * frame and trims the array. The WAV reader also keeps the raw fmt chunk and the data chunk's
 * position. save depends on those fields: a non-null format selects the WAV slice, otherwise the
 * file is scanned for MP3 frames.
 */
package soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import util.FolderUtils;

/**
 * A song's loudness over time: the file is decoded to samples and cut into frames of 1/50 s,
 * each with its gain (the frame's RMS level, 0..255). PCM WAV files are read directly; other
 * formats go through the platform's decoder (MediaExtractor and MediaCodec). save cuts a part
 * of a WAV or MP3 file into a new file.
 */
public class SoundClip {
    /**
     * The row is chosen by the header's version field (row 0 for version 3, row 1 otherwise) and
     * the column by its 4-bit bitrate index. Values are in kbit/s, since writeFrames multiplies
     * them by 1000, and a 0 entry makes the header invalid.
     */
    private static final int[][] BITRATES = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
    /**
     * Indexed by the 2-bit sample-rate field, then halved or quartered for versions 2 and 0; index
     * 3 maps to 0, which rejects the header.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000, 0};
    private final String path;
    private final int sampleRate;
    private final int samplesPerFrame;
    private int numFrames;
    private int[] frameGains = new int[64];
    /**
     * The sum of squares and the count of values in the frame being built; finishFrame resets
     * both.
     */
    private double sum;
    private int count;
    /**
     * The number of values per gain frame, all channels together: 882 × 2 = 1764 for 44100 Hz
     * stereo.
     */
    private final int frameLength;
    private byte[] format;
    /**
     * The absolute file position and byte count of the WAV data chunk; save seeks with them.
     */
    private long dataOffset;
    private int dataSize;

    private SoundClip(String path, int sampleRate, int channels) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.samplesPerFrame = Math.max(1, sampleRate / 50);
        this.frameLength = samplesPerFrame * channels;
    }

    /**
     * Decodes the whole file; blocks, so call it off the main thread.
     */
    public static SoundClip load(String path) throws IOException {
        SoundClip clip = "wav".equalsIgnoreCase(FolderUtils.getSuffix(path, false)) ? readWav(path) : decode(path);
        clip.finish();
        return clip;
    }

    /**
     * One sample scaled to the 16-bit range.
     */
    private void add(int sample) {
        // The sum is a double because one 16-bit square reaches 2^30 and a frame sums over a
        // thousand of them.
        sum += (double) sample * sample;
        if (++count == frameLength) {
            finishFrame();
        }
    }

    private void finishFrame() {
        if (numFrames == frameGains.length) {
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        // Dividing the RMS by 128 maps the 16-bit range onto 0..255. A constant level of 12800
        // gives 100; full scale 32767 gives 255.99, cut to 255.
        frameGains[numFrames++] = Math.min(255, (int) (Math.sqrt(sum / count) / 128));
        sum = 0;
        count = 0;
    }

    private void finish() {
        // The last frame is usually short. Its gain is the RMS of the values it has, without
        // padding by silence.
        if (count > 0) {
            finishFrame();
        }
        frameGains = Arrays.copyOf(frameGains, numFrames);
    }

    private static SoundClip readWav(String path) throws IOException {
        InputStream stream = new FileInputStream(path);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
            byte[] header = new byte[12];
            in.readFully(header);
            if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                throw new IOException("Not a WAV file: " + path);
            }
            int channels = 0;
            int bits = 0;
            SoundClip clip = null;
            byte[] chunk = new byte[8];
            long offset = 12;
            // Chunks are read in order until the data chunk returns. A file that ends first makes
            // readFully throw EOFException.
            while (true) {
                in.readFully(chunk);
                offset += 8;
                String id = new String(chunk, 0, 4, "US-ASCII");
                int size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[size];
                    in.readFully(fmt);
                    ByteBuffer buffer = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // Format tag 1 is plain PCM. The fmt fields read here are the tag at 0,
                    // channels at 2, sample rate at 4, block align at 12 (used by save) and bits
                    // per sample at 14.
                    if (buffer.getShort(0) != 1) {
                        throw new IOException("Not PCM: " + path);
                    }
                    channels = buffer.getShort(2);
                    bits = buffer.getShort(14);
                    clip = new SoundClip(path, buffer.getInt(4), channels);
                    clip.format = fmt;
                    offset += size;
                } else if ("data".equals(id)) {
                    if (clip == null) {
                        throw new IOException("No format chunk: " + path);
                    }
                    clip.dataOffset = offset;
                    clip.dataSize = size;
                    int bytes = bits / 8;
                    byte[] data = new byte[size];
                    in.readFully(data);
                    for (int i = 0; i + bytes <= size; i += bytes) {
                        // 8-bit samples are unsigned with 128 as silence, so subtracting 128 and
                        // shifting by 8 gives the 16-bit range (255 becomes 32512). Wider samples
                        // take the first two bytes little-endian with the high byte signed: 0x34,
                        // 0x12 give 4660, and 0x00, 0xFF give -256.
                        clip.add(bytes == 1 ? ((data[i] & 0xff) - 128) << 8 : (data[i + 1] << 8) | (data[i] & 0xff));
                    }
                    return clip;
                } else {
                    // RIFF pads chunks to even sizes, so an unknown chunk is skipped together with
                    // its pad byte: a 7-byte chunk takes 8.
                    in.skipBytes(size + (size & 1));
                    offset += size + (size & 1);
                }
            }
        } finally {
            stream.close();
        }
    }

    private static SoundClip decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                format = extractor.getTrackFormat(i);
            }
        }
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track: " + path);
        }
        SoundClip clip = new SoundClip(path, format.getInteger(MediaFormat.KEY_SAMPLE_RATE), format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (true) {
            // Input and output share one loop, so decoded buffers are drained while input is still
            // being fed.
            if (!inputDone) {
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                    // At the end of input, one empty buffer carrying the end-of-stream flag is
                    // queued, and inputDone then stops feeding.
                    inputDone = size < 0;
                    codec.queueInputBuffer(index, 0, Math.max(size, 0), extractor.getSampleTime(),
                            inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    extractor.advance();
                }
            }
            // A negative result (no output yet, or a format or buffer change notice) falls through
            // and the loop polls again. Only the end-of-stream flag on an output buffer ends it.
            int index = codec.dequeueOutputBuffer(info, 10000);
            if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // Only bytes info.offset to offset + size are valid; each pair is read as a
                // little-endian 16-bit value.
                output.position(info.offset);
                output.limit(info.offset + info.size);
                ShortBuffer samples = output.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                while (samples.hasRemaining()) {
                    clip.add(samples.get());
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        codec.stop();
        codec.release();
        extractor.release();
        return clip;
    }

    /**
     * Writes the part from startMs to endMs into out, the source only read: for a WAV file its
     * format with the new sizes and that slice of the data, else the file's MP3 frames (after an
     * ID3v2 tag) that start in that time.
     */
    public void save(File out, int startMs, int endMs) throws IOException {
        RandomAccessFile in = new RandomAccessFile(path, "r");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (format != null) {
                int blockAlign = ByteBuffer.wrap(format).order(ByteOrder.LITTLE_ENDIAN).getShort(12);
                // Dividing by 1000 before multiplying by blockAlign rounds down to a whole block.
                // For example, 1500 ms at 44100 Hz with blockAlign 4 gives 66150 blocks, which is
                // byte 264600 of the data.
                long start = (long) startMs * sampleRate / 1000 * blockAlign;
                int length = (int) (Math.min((long) endMs * sampleRate / 1000 * blockAlign, dataSize) - start);
                // The header is 28 fixed bytes plus the fmt chunk: RIFF and its size, "WAVEfmt ",
                // the fmt size and bytes, then "data" and its size. The RIFF size counts
                // everything after the first 8 bytes: 20 + fmt + length. Other chunks of the
                // source are not copied.
                ByteBuffer head = ByteBuffer.allocate(28 + format.length).order(ByteOrder.LITTLE_ENDIAN);
                head.put("RIFF".getBytes("US-ASCII")).putInt(20 + format.length + length).put("WAVEfmt ".getBytes("US-ASCII"))
                        .putInt(format.length).put(format).put("data".getBytes("US-ASCII")).putInt(length);
                byte[] data = new byte[length];
                in.seek(dataOffset + start);
                in.readFully(data);
                stream.write(head.array());
                stream.write(data);
            } else {
                byte[] data = new byte[(int) in.length()];
                in.readFully(data);
                writeFrames(data, stream, startMs, endMs);
            }
        } finally {
            stream.close();
            in.close();
        }
    }

    private static void writeFrames(byte[] data, OutputStream out, int startMs, int endMs) throws IOException {
        // An ID3v2 tag starts with ID3 and stores its size in bytes 6..9, 7 bits each; the 10-byte
        // tag header is added. Size bytes 0, 0, 2, 1 give 257, so the frame search starts at 267.
        int pos = data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3'
                ? 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | data[9] & 0x7f) : 0;
        double time = 0;
        while (pos + 4 <= data.length) {
            int header = ByteBuffer.wrap(data, pos, 4).getInt();
            int version = header >> 19 & 3;
            int bitrate = BITRATES[version == 3 ? 0 : 1][header >> 12 & 15];
            int rate = SAMPLE_RATES[header >> 10 & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            // A header is accepted only with 11 set sync bits, layer field 1, a version other than
            // 1, and a non-zero bitrate and rate. Otherwise the scan moves one byte forward and
            // tries again.
            if (header >>> 21 != 0x7ff || (header >> 17 & 3) != 1 || version == 1 || bitrate == 0 || rate == 0) {
                pos++;
                continue;
            }
            int samples = version == 3 ? 1152 : 576;
            // Frame bytes are samples / 8 × bitrate × 1000 / rate plus padding bit 9. Version 3 at
            // 128 kbit/s and 44100 Hz gives 144 × 128000 / 44100 = 417, or 418 when padded.
            int size = samples / 8 * bitrate * 1000 / rate + (header >> 9 & 1);
            // A frame is copied when it starts inside [startMs, endMs). A frame cut off by the end
            // of the file is copied as far as it goes.
            if (time >= startMs && time < endMs) {
                out.write(data, pos, Math.min(size, data.length - pos));
            }
            // One version-3 frame at 44100 Hz lasts 1152 × 1000 / 44100 ≈ 26.12 ms.
            time += samples * 1000.0 / rate;
            pos += size;
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * The file's type, its suffix in lower case.
     */
    public String getFileType() {
        return FolderUtils.getSuffix(path, false).toLowerCase();
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }
}
