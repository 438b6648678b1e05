/*
 * Static setters acting on one view, except setEnabled, which walks the whole subtree.
 */
package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view setters. setGone switches between VISIBLE and GONE; setHidden between VISIBLE and
 * INVISIBLE, so a hidden view keeps its place in the layout.
 */
public class ViewUtil {

    public static void setBackground(View view, Drawable drawable) {
        // Replaces the background outright; passing null removes it.
        view.setBackground(drawable);
    }

    public static void setGone(View view, boolean gone) {
        // GONE frees the view's space, so its siblings reflow.
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setHidden(View view, boolean hidden) {
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setSelected(View view, boolean selected) {
        // The selected state is what the selected entries in ColorStateUtil's lists react to.
        view.setSelected(selected);
    }

    /** Unlike View.setEnabled, this also reaches every child of a ViewGroup. */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses depth-first, so every child ends with the parent's state whatever it
                // had before.
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
