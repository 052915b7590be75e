/*
 * ImageView subclass that adds no behaviour of its own, used by name in layouts.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// 图标
public class IconView extends ImageView {
    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
