/*
 * Wraps a single icon color fixed at construction.
 */
package theme;

// 资料卡的配色
public class ColorTheme {
    int iconColor;

    public ColorTheme(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getIconColor() {
        return iconColor;
    }
}
