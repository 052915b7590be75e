/*
 * Turns one view's touch stream into click, long press, drag and drag-end callbacks on a
 * DragCallback. ACTION_DOWN records the press and schedules a long-press check after 600 ms. Each
 * move reports an offset from the press. Up or cancel removes that check and decides between click
 * and drag end. The moved flag is shared by the long-press runnable and handleUp, so whichever
 * runs first handles the gesture and the other returns early. Every event is consumed.
 */
package app.ui.helper;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import callback.DragCallback;

// 触摸监听助手
public class TouchHelper implements View.OnTouchListener {
    DragCallback callback;
    float downX = 0.0f;
    float downY = 0.0f;
    /**
     * startX and startY are never assigned here and stay 0, so each drag target is simply the
     * finger's offset from the press point.
     */
    float startX = 0.0f;
    float startY = 0.0f;
    float moveX = 0.0f;
    float moveY = 0.0f;
    boolean moved = false;

    float moveDistance = 0.0f;
    private Handler handler;
    private Runnable longPressRunnable;

    // 监听长按.  触发 onLongClick
    // 监听单击
    public TouchHelper(View view, DragCallback callback) {
        this.callback = callback;
        view.setOnTouchListener(this);
        // new Handler() binds to the current thread's Looper, so the constructor must run on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
        // 定义一个 Runnable 来触发长按事件
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // 移动距离超过阈值时，不执行长按响应
                if (moveDistance > 10) {
                    return ;
                }
                if(moved){
                    return ;
                }
                moved = true;
                TouchHelper.this.callback.onLongClick();
            }
        };
    }

    void handleUp(float upX, float upY) {
        // onLongClick 调用之后，抬起的代码不要重复调用
        if (moved) {
           return ;
        }
        moved =true;
        //横向位移 纵向 位移
        float diffX = upX-downX;
        float diffY = upY-downY;
        float sum  = Math.abs(diffX)+Math.abs(diffY);
        Log.d("NetDict","downX="+downX+"--upX="+upX+"--diff="+sum);
        // sum is the Manhattan distance between press and lift, and a click needs less than 3 px:
        // a press at (100, 200) and a lift at (101, 201) give 2.
        if (sum < 3) {
            callback.onClick( );
        }
        // 有移动时，回调拖动结束的位置
        if (moveDistance > 3) {
            callback.onDragEnd(moveX, moveY);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                moveDistance = 0;
                downX = event.getRawX();
                downY = event.getRawY();
                // 延时触发长按判断
                handler.postDelayed(longPressRunnable, 600);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 抬起后取消未到时的长按判断
                handler.removeCallbacks(longPressRunnable);
                handleUp(event.getRawX(), event.getRawY());

                break;
            case MotionEvent.ACTION_MOVE:
                // 单击 event 无 move事件
                float moveX = event.getRawX();
                float moveY = event.getRawY();
                float diffX = moveX - downX;
                float diffY = moveY - downY;
                // 每次移动时，根据 初始坐标和最后的坐标来设定 字幕位置。
                float targetX = startX + diffX;
                float targetY = startY + diffY;
                this.moveX = targetX;
                this.moveY = targetY;
                // 相对按下位置的移动距离
                moveDistance = Math.abs(diffX) + Math.abs(diffY);
                callback.onDrag(targetX, targetY);
                // 触发了拖动事件
                return true;
        }
        return true;
    }


}
