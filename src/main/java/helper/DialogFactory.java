/*
 * Returns a new, empty ListDialog config on each call, so settings made by one caller never reach
 * another.
 */
package helper;

import android.app.Activity;

import dialog.ListDialog;

/**
 * Makes the config of a list dialog (dialog.ListDialog); the caller fills in title, items and
 * listener. An input dialog's config is DialogBuilder.createConfig.
 */
public class DialogFactory {

    public static ListDialog.ListDialogConfig createListConfig(Activity activity) {
        return new ListDialog.ListDialogConfig();
    }
}
