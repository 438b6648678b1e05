/*
 * Fixes the Material TabLayout in scrollable mode, where tabs keep their own widths and scroll
 * sideways instead of being squeezed to fit the strip.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * The tab strip of the main tabs. Its tabs scroll sideways from the start edge, since
 * MainFragment sizes each one to about a 4.5th of the screen width.
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
    }
}
