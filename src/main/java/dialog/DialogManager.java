/*
 * show inflates the alert layout, fills or hides the title and message rows, inserts the optional
 * content view, and builds the window through create. It then binds both buttons, sets the dismiss
 * listener and soft-input mode, registers the dialog in CacheManager and shows it. create is also
 * used by DialogHelper, and ListDialog passes its ListView in as contentView.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import audio.mp3player.music.player.R;

import cache.CacheManager;

import skin.ThemeManager;

import util.ScreenUtil;
import util.ViewUtil;

/**
 * Shows a plain message dialog built from a DialogBuilderConfig: title, message, an optional
 * content view and up to two buttons. A button calls its listener and does not close the dialog
 * by itself (the listener closes it, e.g. through CacheManager); a button without a listener just
 * closes it. The dialog is registered in CacheManager under its config.
 */
public class DialogManager {

    /**
     * Null texts hide their row or button. style is the window's soft-input mode.
     */
    public static class DialogBuilderConfig {
        public String title;
        public String message;
        public View contentView;
        /**
         * Left at 0, it asks for no particular soft-input state or resize behaviour.
         */
        public int style;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnDismissListener dismissListener;
    }

    public static void show(Activity activity, DialogBuilderConfig config) {
        View root = activity.getLayoutInflater().inflate(R.layout.dialog_base_alert, null);
        TextView titleView = root.findViewById(R.id.dialog_base_title);
        titleView.setText(config.title);
        // Only null hides the row. An empty string leaves an empty visible row.
        ViewUtil.setGone(titleView, config.title == null);
        TextView messageView = root.findViewById(R.id.dialog_base_message);
        messageView.setText(config.message);
        ViewUtil.setGone(messageView, config.message == null);
        // addView throws on a view that already has a parent, so a contentView can be put in only
        // one dialog at a time.
        if (config.contentView != null) {
            ((FrameLayout) root.findViewById(R.id.dialog_base_content)).addView(config.contentView);
        }
        Dialog dialog = create(activity, root);
        // Buttons are bound after create because their click handlers need the Dialog they pass on
        // or dismiss.
        bindButton(dialog, (TextView) root.findViewById(R.id.dialog_base_positive), config.positiveText,
                config.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog, (TextView) root.findViewById(R.id.dialog_base_negative), config.negativeText,
                config.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        dialog.setOnDismissListener(config.dismissListener);
        // Set before show so the keyboard behaviour applies from the first frame.
        dialog.getWindow().setSoftInputMode(config.style);
        CacheManager.register(activity, config, dialog);
        dialog.show();
    }

    /**
     * A dialog without a title bar whose content is root, themed and drawn on the theme's dialog
     * background, 86% as wide as the shorter side of the screen.
     */
    static Dialog create(Activity activity, View root) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The theme's dialog drawable goes on root, and the skin is applied to the whole tree
        // before it becomes the content.
        root.setBackground(ThemeManager.getInstance().getCurrentTheme().getDialogDrawable());
        ThemeManager.getInstance().applySkin(root);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background leaves only root's drawable visible, corners included.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uses the shorter side, so on a 1080 x 2340 screen the width is 1080 * 0.86 = 928.8,
        // truncated to 928 px in either orientation.
        window.setLayout((int) (Math.min(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity)) * 0.86f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static void bindButton(final Dialog dialog, TextView button, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        ViewUtil.setGone(button, text == null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // which tells a listener shared by both buttons whether it was BUTTON_POSITIVE or
                // BUTTON_NEGATIVE.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }
}
