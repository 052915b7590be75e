/*
 * Fills the whole view, then draws a border inset by half the stroke width. setColors updates both
 * paints and redraws.
 */
package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

// 遮罩上一个词的框: 填充色加边框
public class BoxView extends View {
    final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoxView(Context context) {
        super(context);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int fillColor, int strokeColor, int strokeWidth) {
        fillPaint.setColor(fillColor);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Strokes are centered on their path. With width 4 the rectangle runs from 2 to width
        // minus 2, so the stroke covers exactly 0 to 4 at each edge instead of being half clipped.
        float half = strokePaint.getStrokeWidth() / 2;
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, strokePaint);
    }
}
