/*
 * Parses HTML with Jsoup and returns the combined text of the first div element, or an empty
 * string when there is no div or parsing throws.
 */
package app.ui.helper;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class TextUtil {

    public static String extractDivText(String html) {
        String divContent = "";
        try {
            Elements divs = Jsoup.parse(html).getElementsByTag("div");
            // 如果存在div. 取第一个div的内容
            if (divs.size() > 0) {
                divContent = divs.get(0).text();
            }
        } catch (Exception e) {
        }
        return divContent;
    }
}
