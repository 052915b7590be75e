package callback;

// 插件上下文事件的监听者. 返回 true 表示事件已处理
public interface BarrageContract {
    boolean onEvent(String key, String data);
}
