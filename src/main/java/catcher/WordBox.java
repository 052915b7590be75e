package catcher;

// 屏幕上一段文字的位置 (屏幕坐标, px) 以及它所在 view 的资源 id
public class WordBox {
    public int left;
    public int top;
    public int width;
    public int height;
    public String text;
    public String viewId;
}
