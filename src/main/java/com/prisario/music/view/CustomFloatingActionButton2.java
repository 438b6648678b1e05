/*
 * Adds nothing to Material's FloatingActionButton beyond the two-argument constructor, which lets
 * it be inflated from a layout with its attributes.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The app's floating button drawn by Material's FloatingActionButton; the skin tints it.
 */
public class CustomFloatingActionButton2 extends FloatingActionButton {

    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
