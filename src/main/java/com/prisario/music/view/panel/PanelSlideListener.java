/*
 * Adds no state of its own: SlidingUpPanelLayout calls onPanelSlide with each new offset once the
 * listener is registered through addPanelSlideListener.
 */
package com.prisario.music.view.panel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Follows a SlidingUpPanelLayout's panel: the part below the panel's first child fades in as the
 * panel opens and out as it closes.
 */
public class PanelSlideListener {

    private final SlidingUpPanelLayout layout;

    public PanelSlideListener(SlidingUpPanelLayout layout) {
        this.layout = layout;
    }

    public void onPanelSlide(float slideOffset) {
        View panel = layout.getChildAt(1);
        if (panel instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) panel;
            // Starts at 1 so the panel's first child, the part seen while collapsed, stays fully
            // opaque; at offset 0.5 the rest is half transparent.
            for (int i = 1; i < group.getChildCount(); i++) {
                group.getChildAt(i).setAlpha(slideOffset);
            }
        }
    }
}
