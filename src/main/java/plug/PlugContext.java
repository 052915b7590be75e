/*
 * Holds one plugin's state: the Android context, a config JSON tree addressed by dotted paths, the
 * MethodChannel to Flutter, and listeners for events inside the plugin. Getters walk the path
 * without creating anything and return the default when any level is missing. Putters create
 * missing objects along the way. sendEvent offers an event to a snapshot of the listeners in
 * registration order. sendUpdateEvent needs apiService set first.
 */
package plug;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

import callback.BarrageContract;
import callback.PlugWindow;
import io.flutter.plugin.common.MethodChannel;

// 一个插件的上下文: 配置, 与 flutter 的通道, 插件内部的事件广播
public class PlugContext {
    public Context context;
    public String plugKey;
    // 插件配置, 路径用点分隔 ("areaConfig.vLeft")
    public JSONObject config = new JSONObject();
    // 启动插件时 flutter 传来的参数
    public JSONObject pageParams;
    public MethodChannel apiService;
    public PlugWindow plugWindow;
    public Object extra;

    final ArrayList<BarrageContract> listeners = new ArrayList<>();

    // 找到路径最后一级所在的对象; create 为 true 时沿途创建
    JSONObject parentOf(String path, boolean create) {
        // split takes a regex, so the dot is escaped. "areaConfig.vLeft" gives areaConfig and
        // vLeft. The loop stops before the last name and returns the areaConfig object.
        String[] names = path.split("\\.");
        JSONObject obj = config;
        // A path with no dot returns config itself. A missing level with create false makes obj
        // null, which ends the loop and makes the getters return the default.
        for (int i = 0; i < names.length - 1 && obj != null; i++) {
            JSONObject child = obj.optJSONObject(names[i]);
            // optJSONObject also returns null when the value exists but is not an object, so with
            // create set, that value is replaced by an empty object.
            if (child == null && create) {
                child = new JSONObject();
                put(obj, names[i], child);
            }
            obj = child;
        }
        return obj;
    }

    static String lastName(String path) {
        // lastIndexOf gives -1 when there is no dot, so the whole path is the name.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    static void put(JSONObject obj, String name, Object value) {
        // A failed put is ignored and nothing is stored.
        try {
            obj.put(name, value);
        } catch (Exception e) {
        }
    }

    public int getInt(String path, int defaultValue) {
        JSONObject obj = parentOf(path, false);
        // For example, getInt("areaConfig.vLeft", 7) with no areaConfig object returns 7.
        return obj == null ? defaultValue : obj.optInt(lastName(path), defaultValue);
    }

    public boolean getBoolean(String path, boolean defaultValue) {
        JSONObject obj = parentOf(path, false);
        return obj == null ? defaultValue : obj.optBoolean(lastName(path), defaultValue);
    }

    public String getString(String path, String defaultValue) {
        JSONObject obj = parentOf(path, false);
        return obj == null ? defaultValue : obj.optString(lastName(path), defaultValue);
    }

    public void putInt(String path, int value) {
        put(parentOf(path, true), lastName(path), value);
    }

    public void putBoolean(String path, boolean value) {
        put(parentOf(path, true), lastName(path), value);
    }

    public void putString(String path, String value) {
        put(parentOf(path, true), lastName(path), value);
    }

    public void addListener(BarrageContract listener) {
        synchronized (listeners) {
            // Adding the same listener twice has no effect, so each listener gets an event once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(BarrageContract listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    // 插件内部广播, 第一个处理了事件的监听者之后不再传递
    public void sendEvent(String key, String data) {
        ArrayList<BarrageContract> copy;
        synchronized (listeners) {
            // Snapshotting under the lock lets listeners add or remove listeners during delivery,
            // and the lock is not held while they run.
            copy = new ArrayList<>(listeners);
        }
        for (BarrageContract listener : copy) {
            if (listener.onEvent(key, data)) {
                return;
            }
        }
    }

    // 通知 flutter 端
    public void sendUpdateEvent(String key, String data) {
        // No result callback is passed, so Flutter's reply is not read.
        apiService.invokeMethod(key, data);
    }
}
