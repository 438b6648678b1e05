/*
 * Builds a send intent that hands another app a song as a media-store content uri, found by the
 * song's file path. getMediaUri does the lookup, and shareMusic wraps the result in a chooser.
 */
package helper;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;

/**
 * Shares a song's file with another app, as its media-store uri.
 */
public class ShareUtils {

    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, getMediaUri(activity, music));
        // Lets the chosen app read the content uri without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_music)));
    }

    /**
     * The media store's uri of the song's file, or null when the store does not list it.
     */
    public static Uri getMediaUri(Context context, Music music) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                new String[]{music.getPath()}, null);
        Uri uri = null;
        // Only the first row counts. Its single column is the _ID asked for, so id 57 gives the
        // audio collection uri with 57 appended.
        if (cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
        cursor.close();
        return uri;
    }
}
