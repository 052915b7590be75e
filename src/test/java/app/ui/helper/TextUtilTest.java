/*
 * Checks that extractDivText returns the text of the first div only, with inner tags removed, and
 * an empty string when no div exists.
 */
package app.ui.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {
    @Test
    public void extractDivTextTakesTheFirstDivsTextOrNothing() {
        assertEquals("a red fruit", TextUtil.extractDivText("<p>x</p><div>a <b>red</b> fruit</div><div>b</div>"));
        assertEquals("", TextUtil.extractDivText("<p>no div</p>"));
    }
}
