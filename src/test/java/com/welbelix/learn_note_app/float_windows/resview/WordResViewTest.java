/*
 * Robolectric tests of WordResView: the tip pages shown by showWord, taps on the mask sending
 * playWord, and the hole option hit key as the progress moves. setUp puts a default
 * config.AppConfig into the helper AppConfig singleton before the view is built, and records each
 * method name sent on NetDictChannel into calls.
 */
package com.welbelix.learn_note_app.float_windows.resview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welbelix.learn_note_ap2.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.helper.AppConfig;
import model.WordItem;
import plug.PlugContext;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class WordResViewTest {
    final List<String> calls = new ArrayList<>();
    WordResView view;

    @Before
    public void setUp() {
        AppConfig.getInstance().settings = new config.AppConfig(new JSONObject());
        view = new WordResView(RuntimeEnvironment.getApplication(), null);
        BinaryMessenger m = new BinaryMessenger();
        // The handler never replies, so only the order of method names is checked.
        m.setDartHandler("NetDictChannel", (call, result) -> calls.add(call.method));
        view.plugContext = new PlugContext();
        view.plugContext.apiService = new MethodChannel(m, "NetDictChannel");
    }

    static void pump(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action) {
        // The event time is now, so idleFor pumps measure from this press.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void showWordShowsTheFirstTipPage() throws Exception {
        view.showWord(new WordItem(new JSONObject(
                "{\"word\":\"apple\",\"tipList\":[\"<div>an individual fruit</div>\",\"<div>red</div>\"]}")));

        // "1/2" means the first of two tips. Both the playable text and the shown text have their
        // tags stripped.
        assertEquals("1/2", ((TextView) view.findViewById(R.id.id_res_view_layout_tip_page)).getText().toString());
        assertEquals("an individual fruit", view.playableTip);
        // 只换标签, 正文里的 div 字母不动
        assertEquals("an individual fruit", view.tipText.getText().toString());
        assertEquals(View.VISIBLE, view.getTipView().getVisibility());
    }

    @Test
    public void aSecondTapSoonAfterTheFirstStillPlaysTheWord() throws Exception {
        view.showWord(new WordItem(new JSONObject("{\"word\":\"apple\"}")));
        View mask = view.maskController.maskLayout;
        touch(mask, MotionEvent.ACTION_DOWN);
        touch(mask, MotionEvent.ACTION_UP);
        pump(300);
        // 第二次按下仍短于长按时间, 第一次的长按判断不该在这时触发
        touch(mask, MotionEvent.ACTION_DOWN);
        pump(400);
        touch(mask, MotionEvent.ACTION_UP);
        assertEquals(List.of("playWord", "playWord"), calls);
    }

    @Test
    public void holeOptionHighlightsAgainWhenThePointerSlidesBack() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The view is in a window and the looper runs 100 ms after show, before the menu item
        // positions are read.
        wm.addView(view, new WindowManager.LayoutParams(540, 960));
        HoleOptionView hole = view.holeOption;
        hole.show();
        pump(100);
        HoleOptionView.MenuItem last = hole.menuItems.get(hole.menuItems.size() - 1);
        // This is the progress that puts the pointer at the middle of the last item. With left
        // 400, width 100 and maxTrans 500, it would be 0.9.
        float onLast = (last.left + last.width / 2) / hole.maxTrans;

        hole.setProgress(onLast);
        // The key is spelled "familar" in the code, so it is matched as is.
        assertEquals("familar", hole.getHitKey());
        hole.setProgress(1); // 越过最后一项的右边
        assertEquals("", hole.getHitKey());
        hole.setProgress(onLast);
        assertEquals("familar", hole.getHitKey());
        wm.removeView(view);
    }
}
