/*
 * Sleeps the calling thread for delay milliseconds; an interrupt ends the sleep silently.
 */
package app.ui.helper;

public class ThreadUtil {
    // 线程睡眠
    public static void sleep(int delay) {
        try {
            Thread.sleep(delay);
        } catch (Exception e) {
        }
    }
}
