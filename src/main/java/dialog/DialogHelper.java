/*
 * Builds a loading dialog from a DialogBuilder on top of DialogManager.create, so it gets the same
 * theme, background and width as the alert dialogs. showLoading keeps the builder's defaults and
 * only sets the message. show copies the builder's cancel, key and dim options onto the dialog and
 * registers it before showing it.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import cache.CacheManager;

import helper.DialogBuilder;

/**
 * Shows a progress dialog with a message, registered in CacheManager under its builder; it stays
 * until it is cancelled or closed through CacheManager.
 */
public class DialogHelper {

    public static void showLoading(Activity activity, String message) {
        DialogBuilder builder = DialogBuilder.create(activity);
        builder.message = message;
        show(activity, builder);
    }

    public static void show(Activity activity, DialogBuilder builder) {
        View root = activity.getLayoutInflater().inflate(R.layout.dialog_base_loading, null);
        TextView messageView = root.findViewById(R.id.dialog_base_loading_text);
        messageView.setText(builder.message);
        // COMPLEX_UNIT_PX means messageTextSize is read as pixels, not sp.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.messageTextSize);
        Dialog dialog = DialogManager.create(activity, root);
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setOnKeyListener(builder.onKeyListener);
        // Dialog windows dim what lies behind them by default. The flag is cleared only when
        // dimBackground is false.
        if (!builder.dimBackground) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        CacheManager.register(activity, builder, dialog);
        dialog.show();
    }
}
