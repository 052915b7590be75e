/*
 * With interval 5, four unpaused calls return false and the fifth returns true and resets the
 * count. Paused calls do not count. An interval of 0 or less makes every unpaused call return
 * true.
 */
package data;

// 自动切换计时: 切换循环每秒调用一次 shouldSwitch
public class SwitchState {
    // 切换间隔 (秒)
    public int interval = 5;
    public boolean paused = false;
    // 已经过的秒数
    public int elapsed = 0;

    public boolean shouldSwitch() {
        if (paused) {
            return false;
        }
        elapsed++;
        if (elapsed >= interval) {
            elapsed = 0;
            return true;
        }
        return false;
    }
}
