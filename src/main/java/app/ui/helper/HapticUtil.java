/*
 * Vibrates the device for a fixed short time through the system Vibrator service: 50 ms for normal
 * feedback and 30 ms for a lighter tap.
 */
package app.ui.helper;

import android.content.Context;
import android.os.Vibrator;

public class HapticUtil {
    // 正常触摸反馈
    public static void vibrateNormal(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50); // 震动50毫秒
    }
    // 非常轻的触摸反馈
    public static void vibrateBrief(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30); // 震动30毫秒
    }
}
