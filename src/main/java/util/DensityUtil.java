/*
 * Conversions scale by the display's density and round to the nearest whole pixel.
 */
package util;

import android.content.Context;
import android.graphics.Paint;

/** Converts dp and sp to pixels for the context's display. */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Example: 10 dp at density 2.75 is 27.5, plus 0.5 is 28 after truncation.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font scale.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** The y to pass to Canvas.drawText so the text's glyphs are centred on centerY. */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative: ascent -30 and descent 8 put the baseline 11 below centerY.
        return centerY - (metrics.ascent + metrics.descent) / 2;
    }
}
