/*
 * Draws outlined text by running the TextView draw twice in one onDraw. The first pass uses the
 * paint in stroke style with the text color swapped to the stroke color. The second pass uses fill
 * style with the saved colors. The setters only store a value and request a redraw. While
 * drawingStroke is set, invalidate is swallowed, so swapping colors inside onDraw does not
 * schedule another frame.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

// 带文字描边的 TextView: 先用描边色画一遍描边, 再按原文字色填充
public class OutlineTextView extends TextView {
    boolean strokeEnable = false;
    int strokeColor = Color.BLACK;
    int strokeWidth = 0;
    // 绘制描边时临时换色, 不触发重绘
    boolean drawingStroke = false;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeEnable(boolean enable) {
        strokeEnable = enable;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!drawingStroke) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the outline off, or with a width of 0 or less, only the plain pass at the end runs.
        if (strokeEnable && strokeWidth > 0) {
            // The whole ColorStateList is saved, not just the current color, so state colors come
            // back intact when restored.
            ColorStateList textColors = getTextColors();
            TextPaint paint = getPaint();
            drawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            // Round joins keep sharp glyph corners from spiking out of the outline.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // The style must return to FILL before the final pass, or that pass would draw a
            // second outline in the text color.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            // Cleared only after the colors are restored, so the restoring setTextColor cannot
            // trigger a redraw either.
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }
}
