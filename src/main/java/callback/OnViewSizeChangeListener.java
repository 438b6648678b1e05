/*
 * A callback interface that reports a view together with its new width and height.
 */
package callback;

import android.view.View;

/**
 * Hears a view's new size after each layout that changed it.
 */
public interface OnViewSizeChangeListener {
    void onViewSizeChanged(View view, int w, int h);
}
