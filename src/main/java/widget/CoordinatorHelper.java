/*
 * Walks the coordinator's direct children. In each AppBarLayout it rewrites the scroll flags of
 * the first child only.
 */
package widget;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the collapsing of a coordinator's app bar on or off (off for a list too short to scroll).
 */
public class CoordinatorHelper {

    public static void setScrollEnabled(CoordinatorLayout layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AppBarLayout && ((AppBarLayout) child).getChildCount() > 0) {
                View bar = ((AppBarLayout) child).getChildAt(0);
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) bar.getLayoutParams();
                // Enabled means scroll plus exit-until-collapsed; 0 clears every flag, so the bar
                // stays put.
                params.setScrollFlags(enabled ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED : 0);
                // The params are set back so the changed flags take effect.
                bar.setLayoutParams(params);
                // Without this, a bar collapsed before disabling would stay collapsed with no
                // scroll left to reopen it. false skips the animation.
                if (!enabled) {
                    ((AppBarLayout) child).setExpanded(true, false);
                }
            }
        }
    }
}
