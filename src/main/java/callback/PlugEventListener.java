package callback;

import org.json.JSONObject;

import data.PlugData;
import plug.PlugContext;

// 插件: 由 ControllerService 启动 (attach) 与停止 (detach)
public interface PlugEventListener {
    void attach(JSONObject config);

    void detach();

    boolean isAttached();

    String getPlugKey();

    PlugContext getPlugContext();

    void onPlugData(PlugData data);
}
