package res;

import audio.mp3player.music.player.R;

/**
 * The attribute sets of the app's own views, each in the index order the view reads (and in
 * ascending id order, as obtainAttributes needs).
 */
public class Styleable {

    /** 0: selectFlags (1 ImageViews, 2 TextViews, 4 every direct child). */
    public static final int[] SingleSelectGroup = {R.attr.ssgSelectFlags};

    /** 0: icon, 1: iconSize, 2: spacing, 3: text, 4: textSize, 5: tint. */
    public static final int[] VerticalItemView = {R.attr.vivIcon, R.attr.vivIconSize, R.attr.vivSpacing,
            R.attr.vivText, R.attr.vivTextSize, R.attr.vivTint};
}
