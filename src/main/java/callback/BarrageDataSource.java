/*
 * Callback that receives the new orientation value whenever the screen orientation changes.
 */
package callback;

// 横竖屏切换回调 (BaseLayoutController)
public interface BarrageDataSource {
    void onOrientationChanged(int orientation);
}
