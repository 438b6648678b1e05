/*
 * Plain float arithmetic with no clamping, so a fraction outside 0..1 extrapolates. For example,
 * interpolate(10, 20, 0.25) is 12.5 and normalize(10, 20, 12.5) is 0.25.
 */
package math;

/** Linear mapping between a range and a 0..1 fraction. */
public class MathUtils {

    /** The value at fraction of the way from from to to. */
    public static float interpolate(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /** Where value lies between min and max as a fraction, the inverse of interpolate. */
    public static float normalize(float min, float max, float value) {
        // A min equal to max divides by zero, giving infinity or NaN.
        return (value - min) / (max - min);
    }
}
