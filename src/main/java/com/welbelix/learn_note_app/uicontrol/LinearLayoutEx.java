/*
 * LinearLayout whose background is rebuilt from a single RoundedBackground each time the fill
 * colour, corner radius or stroke changes. Because each setter rebuilds it, the values from the
 * other setters are kept.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// 可设置填充色, 圆角和描边的 LinearLayout
public class LinearLayoutEx extends LinearLayout {
    /**
     * Holds the current fill, radius and stroke; each setter updates a field and then sets a newly
     * built background.
     */
    final RoundedBackground background = new RoundedBackground();

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillcolor(int color) {
        background.fillColor = color;
        setBackground(background.build());
    }

    public void setRadius(int radius) {
        background.radius = radius;
        setBackground(background.build());
    }

    public void setStroke(int width, int color) {
        background.strokeWidth = width;
        background.strokeColor = color;
        setBackground(background.build());
    }
}
