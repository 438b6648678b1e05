/*
 * Adds nothing to FrameLayout's layout or touch handling. Its two constructors let it be made in
 * code or inflated from a layout, and it hosts its child like any FrameLayout.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Wraps a horizontal scroller placed inside a vertical list: MusicRecyclerView leaves a
 * horizontal drag that starts over this row to the scroller.
 */
public class NestedScrollableHost extends FrameLayout {

    public NestedScrollableHost(Context context) {
        super(context);
    }

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
