package com.prisario.stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the device's media store (authority "media", MediaStore.Audio.Media and
 * MediaStore.Video.Media), which Robolectric does not have. It lists the audio and video files
 * under a sample folder (setSampleFolder, else the system property "media.sample", else
 * src/test/resources/sample) and computes each row from the file: the title from the file name
 * ("Artist - Title.wav"), artist, album, genre and year from a WAV file's LIST/INFO tags (else
 * the artist from the file name and the album from the folder name), the duration from a WAV
 * header (0 for other formats), size and date from the file. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY). The
 * selection is not evaluated (every audio file counts as music), except "_data=?": that and a
 * trailing id in the uri pick one row. A row's uri has the row's mime type. An insert (a saved
 * picture) adds a row whose file is relative_path/_display_name under the external storage
 * folder, written through the row's uri.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] AUDIO_COLUMNS = {"_id", "_data", "_display_name", "title", "artist", "album", "genre",
            "year", "track", "duration", "_size", "date_added", "mime_type", "is_music"};
    private static final String[] VIDEO_COLUMNS = {"_id", "_data", "_display_name", "title", "duration", "_size",
            "date_added", "mime_type"};
    private static final List<String> AUDIO_TYPES = Arrays.asList("wav", "mp3", "m4a", "aac", "ogg", "flac");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "mkv", "webm");

    private static File sampleFolder;

    private final Map<Uri, File> insertedFiles = new HashMap<>();

    public static void setSampleFolder(File folder) {
        sampleFolder = folder;
    }

    private static File getSampleFolder() {
        return sampleFolder != null ? sampleFolder : new File(System.getProperty("media.sample", "src/test/resources/sample"));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The sortOrder argument is not read, so rows always come in file-path order, where the media
     * store sorts them by the order given.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean video = uri.getPathSegments().contains("video");
        String[] columns = projection != null ? projection : (video ? VIDEO_COLUMNS : AUDIO_COLUMNS);
        String last = uri.getLastPathSegment();
        long onlyId = last != null && TextUtils.isDigitsOnly(last) ? Long.parseLong(last) : -1;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<File> files = new ArrayList<>();
        collect(getSampleFolder(), video ? VIDEO_TYPES : AUDIO_TYPES, files);
        Collections.sort(files);
        for (int i = 0; i < files.size(); i++) {
            if (onlyId != -1 && onlyId != i + 1) {
                continue;
            }
            if ("_data=?".equals(selection) && !files.get(i).getAbsolutePath().equals(selectionArgs[0])) {
                continue;
            }
            // A row's _id is its place from 1 in the sorted file list, so the ids shift when
            // sample files are added or removed, unlike the media store, where a row keeps its id.
            Map<String, Object> row = describe(files.get(i), i + 1, video);
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                values[c] = row.get(columns[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File folder, List<String> types, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, types, files);
            } else if (types.contains(getExtension(child))) {
                files.add(child);
            }
        }
    }

    private static String getExtension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> describe(File file, long id, boolean video) {
        String name = file.getName();
        String baseName = name.substring(0, name.lastIndexOf('.'));
        int dash = baseName.indexOf(" - ");
        Map<String, String> tags = new HashMap<>();
        long duration = "wav".equals(getExtension(file)) ? readWav(file, tags) : 0;
        Map<String, Object> row = new HashMap<>();
        row.put("_id", id);
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", dash < 0 ? baseName : baseName.substring(dash + 3));
        row.put("artist", tags.containsKey("IART") ? tags.get("IART") : (dash < 0 ? "<unknown>" : baseName.substring(0, dash)));
        row.put("album", tags.containsKey("IPRD") ? tags.get("IPRD") : file.getParentFile().getName());
        row.put("genre", tags.get("IGNR"));
        row.put("year", tags.containsKey("ICRD") ? Integer.parseInt(tags.get("ICRD").substring(0, 4)) : 0);
        row.put("track", 0);
        row.put("duration", duration);
        row.put("_size", file.length());
        row.put("date_added", file.lastModified() / 1000);
        // The mime type is built from the file extension, so an .mp3 file reports "audio/mp3"
        // where the media store reports "audio/mpeg".
        row.put("mime_type", (video ? "video/" : "audio/") + getExtension(file));
        row.put("is_music", 1);
        return row;
    }

    /**
     * Walks the RIFF chunks of a WAV file: puts the LIST/INFO tags into tags and returns the
     * length of the "data" chunk in milliseconds (from the byte rate of the "fmt " chunk).
     */
    private static long readWav(File file, Map<String, String> tags) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))) {
                return 0;
            }
            long byteRate = 0;
            long dataSize = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] chunk = new byte[8];
                in.readFully(chunk);
                String chunkId = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = readInt(chunk, 4);
                long next = in.getFilePointer() + size + (size % 2);
                if ("fmt ".equals(chunkId)) {
                    byte[] fmt = new byte[12];
                    in.readFully(fmt);
                    byteRate = readInt(fmt, 8);
                } else if ("data".equals(chunkId)) {
                    dataSize = size;
                } else if ("LIST".equals(chunkId)) {
                    byte[] list = new byte[(int) size];
                    in.readFully(list);
                    readInfo(list, tags);
                }
                in.seek(next);
            }
            return byteRate == 0 ? 0 : dataSize * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    private static void readInfo(byte[] list, Map<String, String> tags) {
        if (!"INFO".equals(new String(list, 0, 4, StandardCharsets.US_ASCII))) {
            return;
        }
        int pos = 4;
        while (pos + 8 <= list.length) {
            String key = new String(list, pos, 4, StandardCharsets.US_ASCII);
            int size = (int) readInt(list, pos + 4);
            int end = pos + 8;
            while (end < pos + 8 + size && list[end] != 0) {
                end++;
            }
            tags.put(key, new String(list, pos + 8, end - pos - 8, StandardCharsets.UTF_8));
            pos += 8 + size + (size % 2);
        }
    }

    private static long readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xffL) | (bytes[offset + 1] & 0xffL) << 8 | (bytes[offset + 2] & 0xffL) << 16
                | (bytes[offset + 3] & 0xffL) << 24;
    }

    @Override
    public String getType(Uri uri) {
        // A uri without a trailing id gives null here, where the media store gives the
        // collection's directory type.
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        String type = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path"));
        folder.mkdirs();
        // Ids count only the inserted rows, from 1, and an inserted row never shows up in query,
        // unlike the media store, where an inserted row can be queried like any other.
        Uri row = ContentUris.withAppendedId(uri, insertedFiles.size() + 1);
        insertedFiles.put(row, new File(folder, values.getAsString("_display_name")));
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = insertedFiles.get(uri);
        // A uri that insert did not return falls through to ContentProvider's default, which
        // throws FileNotFoundException, so queried audio and video rows cannot be opened, as they
        // can in the media store.
        return file == null ? super.openFile(uri, mode) : ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 rows are reported, unlike the media store, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is changed and 0 rows are reported, unlike the media store, which updates the
        // matching rows.
        return 0;
    }
}
