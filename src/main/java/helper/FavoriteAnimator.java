/*
 * Scales a view up by 30% and back on both axes together over 300 ms, always starting from and
 * ending at scale 1. Each call builds and starts its own AnimatorSet, so the shared instance holds
 * no state.
 */
package helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The short bounce a favourite button makes when the song becomes a favourite.
 */
public class FavoriteAnimator {

    private static final FavoriteAnimator INSTANCE = new FavoriteAnimator();

    public static FavoriteAnimator getInstance() {
        return INSTANCE;
    }

    public void play(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f, 1f));
        set.setDuration(300);
        set.start();
    }
}
