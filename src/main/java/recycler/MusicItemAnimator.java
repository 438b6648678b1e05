/*
 * Turns off change animations in the constructor; everything else is DefaultItemAnimator's own
 * behaviour.
 */
package recycler;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The list animator for music rows: the default add, remove and move animations, but a changed
 * row is rebound in place instead of cross-fading, so rows don't flash when their data refreshes.
 */
public class MusicItemAnimator extends DefaultItemAnimator {

    public MusicItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
