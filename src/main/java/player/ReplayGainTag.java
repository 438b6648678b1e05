/*
 * Parses the ID3 header, then walks the tag's frames until it finds a TXXX frame with the
 * track-gain description, and returns that frame's number. For WAV files it first scans the chunks
 * for the embedded tag. Every read or parse failure, including a missing chunk or a malformed
 * frame, ends in null.
 */
package player;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a song's REPLAYGAIN_TRACK_GAIN (dB) from the TXXX frame of an ID3v2.3 or 2.4 tag: the
 * one at the start of the file (MP3) or in a WAV file's "id3 " chunk.
 */
final class ReplayGainTag {

    private static final Charset[] CHARSETS = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16,
            StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};

    private ReplayGainTag() {
    }

    /** The track gain, or null when the file has none or cannot be read. */
    static Float readTrackGain(String path) {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[10];
            in.readFully(head);
            // After the 12-byte RIFF header, each chunk is a 4-byte id, a little-endian size and a
            // body padded to even length, hence size % 2: a 7-byte body skips 8. Reaching the end
            // without an "id3 " chunk throws EOFException, which returns null.
            if (text(head, 0, 4).equals("RIFF")) {
                in.seek(12);
                in.readFully(head, 0, 8);
                while (!text(head, 0, 4).equalsIgnoreCase("id3 ")) {
                    long size = Integer.reverseBytes(ByteBuffer.wrap(head, 4, 4).getInt()) & 0xffffffffL;
                    in.seek(in.getFilePointer() + size + size % 2);
                    in.readFully(head, 0, 8);
                }
                // Reads the 10-byte ID3 header that opens the chunk body.
                in.readFully(head);
            }
            // head[3] is the major version; tags older than 3 are not read.
            if (!text(head, 0, 3).equals("ID3") || head[3] < 3) {
                return null;
            }
            // Syncsafe size uses 7 bits per byte: bytes 00 00 02 01 give 2*128+1 = 257.
            byte[] tag = new byte[syncsafe(head, 6)];
            in.readFully(tag);
            // Stops at a zero byte, which marks padding, or when fewer than 10 bytes remain for a
            // frame header.
            for (int pos = 0; pos + 10 <= tag.length && tag[pos] != 0; ) {
                // Version 4 frame sizes are syncsafe; version 3 sizes are plain big-endian ints.
                int size = head[3] == 4 ? syncsafe(tag, pos + 4) : ByteBuffer.wrap(tag, pos + 4, 4).getInt();
                if (text(tag, pos, 4).equals("TXXX")) {
                    // Byte 10 is the encoding index, and NUL splits the description from the
                    // value. An index outside 0..3 throws and returns null.
                    String[] parts = new String(tag, pos + 11, size - 1, CHARSETS[tag[pos + 10]]).split("\0");
                    if (parts.length > 1 && parts[0].equalsIgnoreCase("REPLAYGAIN_TRACK_GAIN")) {
                        // Strips units and spaces, so "-6.54 dB" parses as -6.54.
                        return Float.parseFloat(parts[1].replaceAll("[^-+.0-9]", ""));
                    }
                }
                pos += 10 + size;
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String text(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.ISO_8859_1);
    }

    private static int syncsafe(byte[] bytes, int offset) {
        return (bytes[offset] & 0x7f) << 21 | (bytes[offset + 1] & 0x7f) << 14 | (bytes[offset + 2] & 0x7f) << 7
                | bytes[offset + 3] & 0x7f;
    }
}
