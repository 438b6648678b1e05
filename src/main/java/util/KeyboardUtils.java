/*
 * Both methods fetch InputMethodManager from the given context; showing needs the view focused,
 * hiding needs its window token.
 */
package util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a view. showKeyboard is posted to the view, so it also
 * works for a view that is not attached yet (a dialog still being built).
 */
public class KeyboardUtils {

    public static void showKeyboard(final View view, Context context) {
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus comes first, since the input method opens for the focused view.
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                // SHOW_IMPLICIT is a soft request the system may decline.
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard serving that window, whichever view in it has focus.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
