/*
 * Themes the dialog's view tree through ThemeManager when the view is created and again on every
 * theme change, with this dialog as the tag handler both times.
 */
package base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import skin.SkinConfig;
import skin.SkinListener;
import skin.ThemeManager;

import util.DrawableUtil;
import util.ViewUtil;

/**
 * Base of the app's centred dialogs: once its view exists the view tree is themed, the dialog
 * itself styling the tags it knows (subclasses add theirs in applySkin and hand the rest to
 * super). Handled here: "dialogTitle" and "dialogMessage" (text colours), "dialogButton" (accent
 * text on a pressed-state background).
 */
public class BaseDialog2 extends BaseDialogFragment<BaseActivity> implements SkinListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applySkin(view, this);
    }

    @Override
    public void onThemeChanged(SkinConfig config) {
        super.onThemeChanged(config);
        ThemeManager.getInstance().applySkin(getView(), config, this);
    }

    /**
     * Returning true claims the tag, so ThemeManager does nothing more with that view; false
     * leaves it to the engine or a subclass. Every handled tag assumes the view is a TextView.
     */
    @Override
    public boolean applySkin(SkinConfig config, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            ((TextView) view).setTextColor(config.getTextColor());
            return true;
        } else if ("dialogMessage".equals(tag)) {
            ((TextView) view).setTextColor(config.getSecondaryTextColor());
            return true;
        } else if ("dialogButton".equals(tag)) {
            ((TextView) view).setTextColor(config.getSecondaryColor());
            // The selector is built from 0, a fully transparent colour, and the border colour.
            ViewUtil.setBackground(view, DrawableUtil.createSelector(0, config.getBorderColor()));
            return true;
        }
        return false;
    }
}
