/*
 * Polls a view's measured size every three seconds and tells a BarrageDataSource when the view
 * switches between landscape (1) and portrait (0). start launches a background thread that only
 * sleeps and posts message 1. The Handler, bound to the constructing thread's Looper, runs
 * checkOrientation on that thread, so view reads and callbacks happen there. Calling stop, or any
 * exception during a check, clears running, which ends both the loop and further checks.
 */
package app.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import callback.BarrageDataSource;

// 每3秒检测一次视图宽高，横竖屏切换时通知回调
public class BaseLayoutController implements Handler.Callback {
    Context context;
    BarrageDataSource callback;
    Handler handler = null;
    View view;
    /**
     * Starts at portrait, so a view that is already portrait at the first check reports nothing;
     * only a change from the last value is reported.
     */
    int orientation = 0 ;

    public BaseLayoutController(Context context, View view, BarrageDataSource callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
        handler = new Handler(this);
    }

    void checkOrientation() {
        if(!running){
            return ;
        }
        try {
            // An unmeasured view reads 0 by 0, and it matches neither branch below, the same as a
            // square view, so both keep the last orientation.
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // 横屏
            if (width > height) {
                if (orientation != 1 ){
                    orientation = 1 ;
                }else {
                    return ;
                }
                Log.d("NetDict", "切换到横屏");
                callback.onOrientationChanged(orientation);
                // 竖屏
            } else if (height > width) {
                if (orientation!= 0 ){
                    orientation = 0 ;
                }else {
                    return ;
                }
                Log.d("NetDict", "切换到竖屏");
                callback.onOrientationChanged(orientation);
            }
        }catch (Exception e){
                running = false;
        }
    }

    boolean running  =false;
    public void start() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    ThreadUtil.sleep(3000);
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    public void stop() {
        running = false ;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            checkOrientation();
        }
        return false;
    }
}
