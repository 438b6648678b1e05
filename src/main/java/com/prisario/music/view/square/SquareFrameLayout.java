/*
 * Measuring goes through SquareUtils: the offered sizes become exact specs from the Square, and
 * FrameLayout measures itself and its children with those.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout sized by a SquareUtils.Square; by default its height equals its width.
 */
public class SquareFrameLayout extends FrameLayout {

    /**
     * Mode 0 with ratio 1: the offered width is kept and the height is set to match it.
     */
    private SquareUtils.Square square = SquareUtils.createSquare(0, 1f);

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareUtils.Square square) {
        this.square = square;
        // The new shape takes effect only after a new measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = SquareUtils.measure(square, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
