/*
 * Overlay for editing a rectangle given as insets from each side of the view. It draws the
 * resulting area, lets the user drag whichever edge is nearest to the touch, and closes through
 * two buttons. The view starts GONE; openSettings sets the starting insets and the callback and
 * shows it, and either button hides it again.
 */
package com.welbelix.learn_note_app.uicontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.helper.DensityUtil;
import app.ui.helper.DrawableFactory;
import callback.ActionCallback;

// 区域设置: 按四边内缩显示区域, 拖动四条边调整. "保存" 把新的内缩 (Rect) 交给回调, "取消" 交 null
public class AreaResizeView extends FrameLayout {
    /**
     * Edge codes double as indexes into the distance array in findEdge.
     */
    static final int EDGE_NONE = -1, EDGE_LEFT = 0, EDGE_TOP = 1, EDGE_RIGHT = 2, EDGE_BOTTOM = 3;

    /**
     * Distance of the area from each side of the view, in px; area() turns these into absolute
     * coordinates.
     */
    final Rect insets = new Rect();
    final Paint fillPaint = new Paint();
    final Paint edgePaint = new Paint();
    ActionCallback callback = null;
    int dragEdge = EDGE_NONE;
    float lastX, lastY;
    /**
     * Grab radius around an edge, 24dp in px.
     */
    int touchSlop;
    /**
     * Smallest width or height the area may shrink to, 48dp in px.
     */
    int minSize;

    public AreaResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this line the area would not be drawn.
        setWillNotDraw(false);
        touchSlop = DensityUtil.dp2px(context, 24);
        minSize = DensityUtil.dp2px(context, 48);
        fillPaint.setColor(0x403F51B5);
        edgePaint.setColor(0xFFFF9800);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(DensityUtil.dp2px(context, 3));
        setBackgroundColor(0x80000000);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        buttons.addView(createButton("保存", 0xFF3F51B5, "save"));
        buttons.addView(createButton("取消", 0xFF757575, "cancel"));

        setVisibility(GONE);
    }

    TextView createButton(String text, int color, final String action) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        int pad = DensityUtil.dp2px(getContext(), 10);
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setBackground(DrawableFactory.createRoundedDrawable(pad, color, 0, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, 0, pad, 0);
        button.setLayoutParams(params);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (callback != null) {
                    // Save passes a copy of insets, so later drags don't change the value the
                    // callback received; cancel passes null.
                    callback.onAction(action, action.equals("save") ? new Rect(insets) : null);
                }
            }
        });
        return button;
    }

    public void openSettings(int left, int top, int right, int bottom, ActionCallback callback) {
        this.callback = callback;
        insets.set(left, top, right, bottom);
        setVisibility(VISIBLE);
        invalidate();
    }

    Rect area() {
        // For example, width 1080 with a left inset of 100 and a right inset of 50 gives left 100
        // and right 1030.
        return new Rect(insets.left, insets.top, getWidth() - insets.right, getHeight() - insets.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect area = area();
        canvas.drawRect(area, fillPaint);
        canvas.drawRect(area, edgePaint);
    }

    // 离触点最近且在 touchSlop 以内的边
    int findEdge(float x, float y) {
        Rect area = area();
        float[] distance = {
                Math.abs(x - area.left), Math.abs(y - area.top),
                Math.abs(x - area.right), Math.abs(y - area.bottom)
        };
        int edge = EDGE_NONE;
        // Starts at touchSlop, so only edges within it count; with <=, a tie goes to the later
        // edge. For example, with a slop of 66 px, a touch 40 px from the left and 30 px from the
        // top picks the top edge.
        float best = touchSlop;
        for (int i = 0; i < distance.length; i++) {
            if (distance[i] <= best) {
                best = distance[i];
                edge = i;
            }
        }
        return edge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdge = findEdge(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Per-event deltas truncated to int; lastX and lastY move on every event.
                int dx = (int) (event.getX() - lastX);
                int dy = (int) (event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                // 每条边限制在视图内, 且区域不小于 minSize
                switch (dragEdge) {
                    case EDGE_LEFT:
                        // The left inset ranges from 0 to whatever the right inset and minSize
                        // leave free. With width 1080, right inset 100 and minSize 132, the
                        // maximum is 848.
                        insets.left = clamp(insets.left + dx, getWidth() - insets.right - minSize);
                        break;
                    case EDGE_TOP:
                        insets.top = clamp(insets.top + dy, getHeight() - insets.bottom - minSize);
                        break;
                    case EDGE_RIGHT:
                        // Right and bottom insets grow as their edge moves toward the centre,
                        // hence the subtraction.
                        insets.right = clamp(insets.right - dx, getWidth() - insets.left - minSize);
                        break;
                    case EDGE_BOTTOM:
                        insets.bottom = clamp(insets.bottom - dy, getHeight() - insets.top - minSize);
                        break;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag, so moves in the next gesture do nothing until a new DOWN picks an
                // edge.
                dragEdge = EDGE_NONE;
                return true;
        }
        // Consumes every touch, so views under the overlay receive none while it is open.
        return true;
    }

    /**
     * If max is negative because the view is smaller than the opposite inset plus minSize, the
     * result is 0.
     */
    static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }
}
