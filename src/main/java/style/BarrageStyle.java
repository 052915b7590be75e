/*
 * Style of one barrage entry as unparsed color strings plus a corner radius. The JSON constructor
 * passes each field's current value as the fallback, so any missing key keeps the no-arg default.
 */
package style;

import org.json.JSONObject;

// 弹幕样式 (styleConfig.listStyle 的一项)
public class BarrageStyle {
    public String fillColor = "#99000000";
    public String borderColor = "#00000000";
    public String textColor = "#FFFFFF";
    public String answerColor = "#FFEB3B";
    public int radius = 0;

    public BarrageStyle() {
    }

    public BarrageStyle(JSONObject json) {
        fillColor = json.optString("fillColor", fillColor);
        borderColor = json.optString("borderColor", borderColor);
        textColor = json.optString("textColor", textColor);
        answerColor = json.optString("answerColor", answerColor);
        radius = json.optInt("radius", radius);
    }
}
