/*
 * Bound service that hosts the floating plugins. The local binder hands callers this instance, and
 * handleCall dispatches method names coming from the Flutter side. startPlug creates a plugin by
 * key on first use, keeps it in plugs and attaches it if it is not attached yet. stopPlug removes
 * and detaches it, while event and data calls reach only plugins already started.
 */
package com.welbelix.learn_note_app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welbelix.learn_note_app.float_windows.switcher.SwitcherPlugView;

import org.json.JSONObject;

import java.util.HashMap;

import app.capture.CatchWordView;
import app.ui.helper.AppConfig;
import callback.PlugEventListener;
import data.PlugData;
import fennemex.BarrageControllerView;
import io.flutter.plugin.common.MethodChannel;

// 插件的宿主服务: flutter 端经 NetDictChannel 调用 handleCall
public class ControllerService extends Service {
    public MethodChannel channel = null;

    final IBinder binder = new LocalBinder();
    // 已启动的插件, 按 plugKey
    final HashMap<String, PlugEventListener> plugs = new HashMap<>();

    public class LocalBinder extends Binder {
        public ControllerService getService() {
            return ControllerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // 返回 true 表示已处理; 未知的方法或插件返回 false
    public Object handleCall(String method, HashMap args) {
        // Any exception, such as a missing argument, bad JSON or a non-numeric code, is logged and
        // yields false.
        try {
            switch (method) {
                case "setAppConfig":
                    // Keeps both the raw JSON and the settings object built from it on the
                    // AppConfig singleton.
                    JSONObject config = new JSONObject(args.get("config").toString());
                    AppConfig.getInstance().config = config;
                    AppConfig.getInstance().settings = new config.AppConfig(config);
                    return true;
                case "startPlug":
                    return startPlug(args.get("plugKey").toString(), new JSONObject(args.get("config").toString()));
                case "stopPlug":
                    // Removed from the map before detach, so a later startPlug with the same key
                    // builds a new instance.
                    PlugEventListener stopped = plugs.remove(args.get("plugKey").toString());
                    if (stopped == null) {
                        return false;
                    }
                    stopped.detach();
                    return true;
                case "sendPlugEvent":
                    PlugEventListener target = plugs.get(args.get("plugKey").toString());
                    if (target == null) {
                        return false;
                    }
                    // String.valueOf turns a missing value into the text null instead of throwing.
                    target.getPlugContext().sendEvent(args.get("key").toString(), String.valueOf(args.get("value")));
                    return true;
                case "sendPlugData":
                    PlugEventListener receiver = plugs.get(args.get("plugKey").toString());
                    if (receiver == null) {
                        return false;
                    }
                    receiver.onPlugData(new PlugData(Integer.parseInt(args.get("code").toString())));
                    return true;
            }
        } catch (Exception e) {
            Log.d("NetDict", "handleCall " + method + " 失败: " + e);
        }
        return false;
    }

    /**
     * Reuses an existing instance, so repeated calls with one key keep a single plugin, and an
     * unknown key returns false and stores nothing. attach runs only when the plugin reports it is
     * not attached, so a repeated call leaves an attached plugin's config unchanged.
     */
    boolean startPlug(String plugKey, JSONObject config) {
        PlugEventListener plug = plugs.get(plugKey);
        if (plug == null) {
            switch (plugKey) {
                case "BarragePlug":
                    plug = new BarrageControllerView(this);
                    break;
                case "SwitcherPlug":
                    plug = new SwitcherPlugView(this);
                    break;
                case "CatchWordPlug":
                    plug = new CatchWordView(this);
                    break;
                default:
                    return false;
            }
            plugs.put(plugKey, plug);
        }
        if (!plug.isAttached()) {
            plug.attach(config);
        }
        return true;
    }
}
