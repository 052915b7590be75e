package data;

// 宿主发给插件的数据 (1001 暂停, 1003 继续)
public class PlugData {
    public int code;

    public PlugData(int code) {
        this.code = code;
    }
}
