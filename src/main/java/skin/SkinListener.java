/*
 * ThemeManager.applySkin calls this for each view with a String tag, a parent before its children.
 */
package skin;

import android.view.View;

/**
 * Styles one view of a tree from its android:tag. Returns true when it handled the tag, false to
 * leave the view to the next listener (see ThemeManager.applySkin).
 */
public interface SkinListener {

    boolean applySkin(SkinConfig config, Object tag, View view);
}
