/*
 * Small dialog and view helpers shared by the screens. An instance is only a bag of public fields
 * for the progress dialog; create fills in text size and dimming and leaves the rest at Java
 * defaults. The static methods stand alone and keep no state between calls.
 */
package helper;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Locale;

import dialog.DialogManager;

import util.DensityUtil;

/**
 * Settings of a DialogHelper progress dialog (create gives a modal dialog with 15 sp text), plus
 * the small dialog-related helpers the screens share.
 */
public class DialogBuilder {
    public String message;
    public int messageTextSize;
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public boolean dimBackground;
    public DialogInterface.OnKeyListener onKeyListener;

    public static DialogBuilder create(Context context) {
        DialogBuilder builder = new DialogBuilder();
        // Stored in pixels, converted from 15 sp for this device; cancelable and
        // canceledOnTouchOutside stay false and onKeyListener null.
        builder.messageTextSize = DensityUtil.sp2px(context, 15f);
        builder.dimBackground = true;
        return builder;
    }

    public static DialogManager.DialogBuilderConfig createConfig(Context context) {
        // Only the button labels are set, from the platform's OK and Cancel strings; the caller
        // adds message and listeners.
        DialogManager.DialogBuilderConfig config = new DialogManager.DialogBuilderConfig();
        config.positiveText = context.getString(android.R.string.ok);
        config.negativeText = context.getString(android.R.string.cancel);
        return config;
    }

    public static void showDownloadError(Activity activity) {
        // Built without createConfig, so the dialog gets only an OK button, with no listener set
        // here.
        DialogManager.DialogBuilderConfig config = new DialogManager.DialogBuilderConfig();
        config.message = activity.getString(R.string.dialogs_download_error);
        config.positiveText = activity.getString(android.R.string.ok);
        DialogManager.show(activity, config);
    }

    /**
     * Sends the tracks' audio files to a sharing app. Each file is passed as its media-store
     * content uri; files the media store does not know are left out.
     */
    public static void share(Activity activity, ArrayList<Music> musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Music music : musics) {
            // One query per track, matching the stored file path against the media store's DATA
            // column and asking only for _ID.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{music.getPath()}, null);
            // No row means the media store has no entry for this path, so the song is skipped
            // rather than failing the whole share.
            if (cursor.moveToFirst()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content uris without holding a storage permission
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The song count shown beside "clear" in a set's menu. Only sets whose songs the user put
     * there can be cleared (the queue -1, recent -2, most played -11, favourites 1 and playlists);
     * every other set gets "", which hides the entry.
     */
    public static String getClearText(Activity activity, MusicSet set) {
        int id = set.getId();
        // For example a playlist with id 3 gets its formatted count, while an album set (-5) or
        // the last-added set (-3) gets "".
        if (id == -1 || id == -2 || id == -11 || id >= 1) {
            return MusicSetProvider.formatSongCount(set.getMusicCount());
        }
        return "";
    }

    /**
     * After the first layout of root, gives the views the largest text size at which each of them
     * fits its width on one line, so a row of labels shrinks together.
     */
    public static void adjustTextViews(View root, final View... textViews) {
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first, so the sizing runs only once and the size changes below, which
                // lay the views out again, do not trigger it again.
                v.removeOnLayoutChangeListener(this);
                float size = Float.MAX_VALUE;
                for (View view : textViews) {
                    TextView textView = (TextView) view;
                    // Each view starts from its current size and drops one pixel at a time until
                    // its text fits the padded width, never going below 1 px.
                    float fitting = textView.getTextSize();
                    int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    String text = textView.getText().toString();
                    // A copy, so trial sizes are measured without touching the paint the view
                    // draws with.
                    Paint paint = new Paint(textView.getPaint());
                    paint.setTextSize(fitting);
                    while (fitting > 1 && paint.measureText(text) > width) {
                        fitting--;
                        paint.setTextSize(fitting);
                    }
                    // The smallest fitting size wins: if one label fits at 14 px and another needs
                    // 12 px, both get 12 px.
                    size = Math.min(size, fitting);
                }
                for (View view : textViews) {
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        });
    }

    public static void setViewSize(View view, int width, int height) {
        // The view must already have layout params, since they are changed in place and set back;
        // width and height are pixels or LayoutParams constants.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Colours every occurrence of keyword in text, ignoring case; an empty keyword colours nothing.
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        // Matching runs on lowercased copies, while spans are set on the original text at the same
        // indices.
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of this match, so matches never overlap: in
            // "aaa" the keyword "aa" colours only the first two letters.
            start = lowerText.indexOf(lowerKeyword, start + lowerKeyword.length());
        }
        return spannable;
    }
}
