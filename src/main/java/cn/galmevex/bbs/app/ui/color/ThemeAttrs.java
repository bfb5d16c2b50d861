/*
 * Holds four colour values resolved from a theme by ThemeHelper.
 */
package cn.galmevex.bbs.app.ui.color;

public class ThemeAttrs {
    public int primary;
    public int primaryDark;
    public int accent;
    public int textColor;
}
