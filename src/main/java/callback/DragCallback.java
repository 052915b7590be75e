/*
 * Receives drag positions, drag end, tap and long-press events from a touch helper.
 */
package callback;

// 拖动监听回调 (TouchHelper, WindowDragListener)
public interface DragCallback {
    void onDrag(float x, float y);

    void onDragEnd(float x, float y);

    void onClick();

    void onLongClick();
}
