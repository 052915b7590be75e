/*
 * Turns touch gestures on the word-catch overlay into actions. The constructor registers this
 * object with a WindowDragListener on the view. A drag moves the overlay window to the reported
 * coordinates, a tap calls catchWord, and a long press calls showOverlay.
 */
package catcher;

import android.content.Context;
import android.view.WindowManager;

import app.capture.CatchWordView;
import app.ui.helper.WindowDragListener;
import callback.DragCallback;

// 抓词窗口的触摸: 拖动移动窗口, 单击再次抓取目标文字, 长按分析当前画面
public class CatchPlugin implements DragCallback {
    CatchWordView catchView;
    WindowManager windowManager;

    public CatchPlugin(CatchWordView catchView) {
        this.catchView = catchView;
        this.windowManager = (WindowManager) catchView.getContext().getSystemService(Context.WINDOW_SERVICE);
        new WindowDragListener(catchView, this);
    }

    @Override
    public void onDrag(float x, float y) {
        // Reuses the view's own window params so that only x and y change; updateViewLayout needs
        // the view to be added to the window manager already.
        WindowManager.LayoutParams params = catchView.getWindowParams();
        params.x = (int) x;
        params.y = (int) y;
        windowManager.updateViewLayout(catchView, params);
    }

    @Override
    public void onDragEnd(float x, float y) {
    }

    @Override
    public void onClick() {
        catchView.catchWord();
    }

    @Override
    public void onLongClick() {
        catchView.showOverlay();
    }
}
