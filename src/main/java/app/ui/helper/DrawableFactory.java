/*
 * Builds a GradientDrawable with the given corner radius, fill color and border; radius and stroke
 * width are in pixels, and colors are ARGB ints.
 */
package app.ui.helper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableFactory {
    public static Drawable createRoundedDrawable(int radius, int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }
}
