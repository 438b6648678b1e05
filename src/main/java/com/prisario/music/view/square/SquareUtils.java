/*
 * Both square views call measure from onMeasure; it strips the incoming specs down to sizes and
 * hands them to the Square. The Square returns EXACTLY specs, so the view's own content has no say
 * in its final size.
 */
package com.prisario.music.view.square;

import android.view.View;

/**
 * Sizing rules for the square views. A Square gets the plain width and height on offer (the sizes
 * of the incoming measure specs) and returns the width and height measure specs to use.
 */
public class SquareUtils {

    public interface Square {
        int[] measure(int width, int height);
    }

    /**
     * Mode 0 keeps the offered width and makes the height width * ratio; any other mode keeps the
     * height and makes the width height * ratio.
     */
    public static Square createSquare(int mode, float ratio) {
        return (width, height) -> {
            // Mode 0, ratio 0.5, width 400 gives 400 by 200; mode 1, ratio 2, height 300 gives 600
            // by 300. The int cast drops any fraction.
            int w = mode == 0 ? width : (int) (height * ratio);
            int h = mode == 0 ? (int) (width * ratio) : height;
            return new int[]{View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
        };
    }

    static int[] measure(Square square, int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes pass on; the incoming modes are dropped, so an unspecified size is used
        // as a plain number.
        return square.measure(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }
}
