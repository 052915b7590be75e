/*
 * Reports screen size in pixels from the default display's DisplayMetrics, and adds a navigation
 * bar height to the height only on devices where MiuiCheck passes.
 */
package app.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    static public int getScreenHeightWithNav(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // heightPixels is used as is; getNavigationBarHeight adds 0 unless it finds a bar height,
        // so off MIUI this equals heightPixels.
        return metrics.heightPixels + getNavigationBarHeight(context);
    }

    // 获取虚拟按键的高度
    public static int getNavigationBarHeight(Context context) {
        // Stays 0 unless all three conditions hold: MIUI is detected, the global setting
        // force_fsg_nav_bar is nonzero, and the framework dimension navigation_bar_height exists,
        // because getIdentifier returns 0 when it does not.
        int result = 0;
        if (MiuiCheck.isMiui()) {
            if (Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) != 0) {
                Resources resources = context.getResources();
                int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (id > 0) {
                    result = resources.getDimensionPixelSize(id);
                }
            }
        }
        return result;
    }
}
