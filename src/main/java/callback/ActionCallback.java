package callback;

// 通用动作回调: key 说明动作, value 携带数据
public interface ActionCallback {
    void onAction(String key, Object value);
}
