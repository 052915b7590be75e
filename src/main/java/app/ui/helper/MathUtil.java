/*
 * Clamps value into [minValue, maxValue]: clamp(0, 1, 1.5f) returns 1, and clamp(0, 1, -2f)
 * returns 0.
 */
package app.ui.helper;

public class MathUtil {
    public static float clamp(float minValue, float maxValue, float value) {
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }
}
