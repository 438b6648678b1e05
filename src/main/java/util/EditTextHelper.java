/*
 * Thin EditText setters plus a reader that can trim.
 */
package util;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

/** EditText helpers: read the text, cap its length, colour text and underline. */
public class EditTextHelper {

    public static String getText(EditText editText, boolean trim) {
        String text = editText.getText().toString();
        // trim removes leading and trailing whitespace only.
        return trim ? text.trim() : text;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces every filter on the view; longer input is cut to maxLength.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // Tinting the background colours the underline, which is drawn by the EditText background.
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
    }
}
