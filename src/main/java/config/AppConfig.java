/*
 * Reads app settings from a JSON object. A missing key falls back to 0, false or an empty string.
 * getColorTheme builds a new ColorTheme from themeMode on each call.
 */
package config;

import android.graphics.Color;

import org.json.JSONObject;

import theme.ColorTheme;

// App 设置 (setAppConfig 传来的 config)
public class AppConfig {
    public int skinIndex;
    // 0 浅色, 其他 深色
    public int themeMode;
    public boolean holeOptionEnabled;
    public String customReview1Name;
    public String customReview2Name;
    public String customReview3Name;
    // 资料模板所在目录
    public String rootPath;
    public String tipAction;

    public AppConfig(JSONObject json) {
        skinIndex = json.optInt("skinIndex", 0);
        themeMode = json.optInt("themeMode", 0);
        holeOptionEnabled = json.optBoolean("holeOptionEnabled", false);
        customReview1Name = json.optString("customReview1Name", "");
        customReview2Name = json.optString("customReview2Name", "");
        customReview3Name = json.optString("customReview3Name", "");
        rootPath = json.optString("rootPath", "");
        tipAction = json.optString("tipAction", "");
    }

    public ColorTheme getColorTheme() {
        // Only mode 0 gets the icon color #555555. Any other value, for example 1 or 2, gets
        // #C8CAD8.
        return new ColorTheme(themeMode == 0 ? Color.parseColor("#555555") : Color.parseColor("#C8CAD8"));
    }
}
