/*
 * Each factory builds a new ColorStateList or StateListDrawable; both take the first entry whose
 * states all match, so entries run from most specific to the empty default that matches anything.
 */
package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds colour state lists and state drawables. In the lists a view that is selected or checked
 * takes the "selected" colour, and a disabled view the disabled colour first.
 */
public class ColorStateUtil {

    /**
     * State sets for an enabled view, and for an enabled view that is also selected.
     */
    public static final int[] STATE_NORMAL = {android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED = {android.R.attr.state_enabled, android.R.attr.state_selected};

    public static ColorStateList createSelectedStateList(int normal, int selected) {
        // There is no disabled entry here, so a disabled selected view still takes the selected
        // colour.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_checked}, {}},
                new int[]{selected, selected, normal});
    }

    public static ColorStateList createEnabledStateList(int enabled, int disabled) {
        // A minus sign marks a state that must be absent, so the first entry matches any view that
        // is not enabled.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabled, enabled});
    }

    public static ColorStateList createCheckStateList(int normal, int selected, int disabled) {
        // Example: an enabled, checked view skips the disabled and selected entries and takes the
        // third, the selected colour; a disabled, checked view stops at the first.
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected},
                {android.R.attr.state_checked}, {}}, new int[]{disabled, selected, selected, normal});
    }

    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first so it wins over the default.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /** pressed may be null: then a pressed view keeps its selected or normal drawable. */
    public static Drawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            // Pressed outranks selected, so a selected view shows the pressed drawable while
            // touched.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
