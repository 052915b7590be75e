package app.ui.helper;

import java.util.ArrayList;

import p6.a_2;
import s6.j_2;

public class TextUtil {

    public static String extractDivText(String html) {
        String divContent = "";
        try {
            ArrayList divs = a_2.a(html).M0("div");
            // 如果存在div. 取第一个div的内容
            if (divs.size() > 0) {
                divContent = ((j_2) divs.get(0)).R0();
            }
        } catch (Exception e) {
        }
        return divContent;
    }
}
