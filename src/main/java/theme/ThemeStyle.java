/*
 * Offers editText, a SkinListener that colours an EditText's text and underline from the skin
 * config.
 */
package theme;

import android.widget.EditText;

import skin.SkinListener;

import util.EditTextHelper;

/**
 * Listeners that style a single stand-alone view (one not inside a skinned tree), whatever its tag.
 */
public class ThemeStyle {

    public static final SkinListener editText = (config, tag, view) -> {
        // The cast means the view given must be an EditText.
        EditTextHelper.setColors((EditText) view, config.getTextColor(), config.getSecondaryColor());
        return true;
    };
}
