/*
 * Judges by lightness alone; hue, saturation and alpha play no part.
 */
package util;

import androidx.core.graphics.ColorUtils;

/**
 * Tells whether a colour can serve as a theme colour: near black and near white (HSL lightness
 * within 5% of either end) cannot.
 */
public class ColorCheckUtil {

    public static boolean isValid(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Example: grey 0xFF808080 has lightness about 0.5 and passes; pure black has 0 and fails.
        return hsl[2] > 0.05f && hsl[2] < 0.95f;
    }
}
