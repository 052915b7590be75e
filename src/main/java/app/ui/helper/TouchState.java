/*
 * Per-press record that bindClickWithTouchFeedback stores in the view's tag.
 */
package app.ui.helper;

class TouchState {
    // 按下时间
    public long downTime;
    // 按下位置
    public int downX;
    public int downY;
    // 触摸是否被取消
    public boolean cancelled;
}
