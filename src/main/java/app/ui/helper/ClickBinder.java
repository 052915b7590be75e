/*
 * Installs touch listeners that turn raw MotionEvents into higher-level actions: drag offsets
 * reported through ActionCallback, a click fired on first touch, or a click with pressed-state
 * dimming. The drag and feedback helpers keep per-gesture state in the view's tag under
 * id_barrage_window_fastswitch, written on ACTION_DOWN and read by later events of the same
 * gesture. Each helper replaces any touch listener already set on the view.
 */
package app.ui.helper;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.welbelix.learn_note_ap2.R;

import java.util.Date;

import callback.ActionCallback;

public class ClickBinder {
    /**
     * Reports 'moveStart' on press and then, for every move, the offset from the press point in
     * raw screen pixels; returning true consumes the gesture, so the view's own click handling
     * does not run.
     */
    static public void bindDragCallback(View draggable, ActionCallback callback) {
        draggable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        PointF point = new PointF();
                        point.x = event.getRawX();
                        point.y = event.getRawY();
                        draggable.setTag(R.id.id_barrage_window_fastswitch, point);
                        callback.onAction("moveStart", null);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        PointF pointF = (PointF) draggable.getTag(R.id.id_barrage_window_fastswitch);
                        // Offsets are measured from the press point, not from the previous move,
                        // and the cast truncates toward zero: a press at (100.7, 200) and a move
                        // to (150.2, 180) give (49, -20).
                        float diffX = event.getRawX() - pointF.x;
                        float diffY = event.getRawY() - pointF.y;
                        Point diffPoint = new Point();
                        diffPoint.x = (int) diffX;
                        diffPoint.y = (int) diffY;
                        callback.onAction("moveChange", diffPoint);
                }
                return true;
            }
        });
    }

    /**
     * Fires onClick as soon as the finger goes down, before any lift or movement check; returning
     * false leaves the event to the view's default touch handling.
     */
    static public void bindTouchClick(View view, View.OnClickListener onClick) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        onClick.onClick(v);
                        break;

                    case MotionEvent.ACTION_MOVE:
                }
                return false;
            }
        });
    }

    /**
     * Dims the view to half opacity while it is pressed and restores full opacity on lift or
     * cancel; the click itself comes from the OnClickListener set at the end.
     */
    static public void bindClickWithTouchFeedback(View view, View.OnClickListener onClick) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1.0f);
                        TouchState cancelState = (TouchState) view.getTag(R.id.id_barrage_window_fastswitch);
                        cancelState.cancelled = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.5f);
                        // A fresh TouchState for each press holds the press position in view
                        // coordinates and the press time in milliseconds, and is read back on lift
                        // or cancel.
                        TouchState state = new TouchState();
                        state.downX = (int) event.getX();
                        state.downY = (int) event.getY();
                        state.downTime = new Date().getTime();
                        view.setTag(R.id.id_barrage_window_fastswitch, state);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setAlpha(1.0f);
                        TouchState upState = (TouchState) view.getTag(R.id.id_barrage_window_fastswitch);
                        int diffX = (int) event.getX() - upState.downX;
                        int diffY = (int) event.getY() - upState.downY;
                        long diffTime = new Date().getTime() - upState.downTime;
                        // 点击操作
                        if (Math.abs(diffX) <= 5 && Math.abs(diffY) <= 5 && diffTime < 300) {
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                }
                return false;
            }
        });
        // Because onTouch returns false, the view's standard touch handling still runs and decides
        // when a tap counts as a click, which forwards to onClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(v);
            }
        });
    }
}
