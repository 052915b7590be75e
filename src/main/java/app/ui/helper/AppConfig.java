/*
 * Process-wide holder for the Flutter method channel, the parsed settings object and the raw
 * config JSON. It is created lazily by getInstance, and each field stays null until something
 * assigns it.
 */
package app.ui.helper;

import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

public class AppConfig {
    static AppConfig instance = null;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public MethodChannel apiService = null;
    public config.AppConfig settings = null;
    // flutter 传来的全部配置 (setAppConfig)
    public JSONObject config = null;
}
