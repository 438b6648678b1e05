/*
 * Builds an ACTION_SEND text intent, wraps it in a chooser and starts it from the given context.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import audio.mp3player.music.player.R;

/**
 * Shares the app: a text with its name and its store page, sent through the system's chooser.
 */
public class ShareUtil {

    public static void shareApp(Context context) {
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The format string gets the app name first and the store link second.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.start_share_text, context.getString(R.string.app_name), link));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.start_share_title));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
