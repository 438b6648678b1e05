/*
 * Extends the library's floating button. setAutoShow maps true to VISIBLE and false to GONE, so a
 * hidden button takes no layout space.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.libfloatingbutton.FloatingActionButton;

/**
 * The app's floating button. With auto show off it stays hidden (GONE); turning it back on shows
 * it again.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoShow(boolean autoShow) {
        setVisibility(autoShow ? VISIBLE : GONE);
    }
}
