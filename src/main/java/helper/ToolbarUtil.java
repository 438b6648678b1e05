/*
 * applyMenuStyle reads the skin's text colour once and pushes it to the title and, through tint,
 * to each icon. Call it again after the menu or the theme changes.
 */
package helper;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import skin.ThemeManager;

/**
 * Colours a screen's toolbar with the current skin's text colour: its title, its navigation and
 * overflow icons and the icons of the menu items it holds at the time.
 */
public class ToolbarUtil {

    public static void applyMenuStyle(Toolbar toolbar) {
        int color = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        toolbar.setTitleTextColor(color);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), color);
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate keeps the filter off other views that share this drawable's state. SRC_IN
            // keeps the icon's shape and replaces its colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
