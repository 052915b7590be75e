/*
 * Settings row built in code. The title comes from the android:text attribute in the layout and
 * fills the leftover width. setText changes only the value shown at the right end. Rows are at
 * least 44dp tall, with 12dp padding on both sides.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.helper.DensityUtil;

// 可点击的设置行: 左边标题 (布局里的 android:text), 右边当前值 (setText)
public class ClickableListItem extends LinearLayout {
    TextView titleView;
    TextView valueView;

    public ClickableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int pad = DensityUtil.dp2px(context, 12);
        setPadding(pad, 0, pad, 0);
        setMinimumHeight(DensityUtil.dp2px(context, 44));

        // Reads the standard text attribute; title is null when the layout doesn't set it, and
        // recycle releases the array after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        // Zero width with weight 1 lets the title take the leftover space, while the value keeps
        // its wrapped width.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        valueView = new TextView(context);
        valueView.setTextColor(0xFF3F51B5);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Only the value text changes; the title is fixed when the row is built.
     */
    public void setText(String text) {
        valueView.setText(text);
    }
}
