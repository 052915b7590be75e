/*
 * Robolectric tests sharing a PlugContext built on the application context and a channel with no
 * handler. updateFilter must drop queued words by userWordId and broadcast the ids it did not
 * find. A word sent to a row that does not exist must return to the queue. The tests also check
 * when a row takes a new word and how each answerShowType changes the word and answer visibility
 * over taps.
 */
package com.welbelix.learn_note_app.float_windows.barrage.horizon_barrage;

import static org.junit.Assert.*;

import android.os.Message;
import android.view.View;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.float_windows.barrage.BarrageContainer;
import com.welbelix.learn_note_app.float_windows.barrage.barrageItem.BarrageItemView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.WordItem;
import plug.PlugContext;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

// 弹幕的规则: 复习后的过滤, 弹道能否放词, 答案显示方式随点击的变化
@RunWith(RobolectricTestRunner.class)
public class BarrageRulesTest {
    final PlugContext pc = new PlugContext();

    {
        pc.context = RuntimeEnvironment.getApplication();
        pc.apiService = new MethodChannel(new BinaryMessenger(), "NetDictChannel");
    }

    static WordItem word(String word, String id) throws Exception {
        // Every test word carries the two answers "a" and "b".
        return new WordItem(new JSONObject().put("word", word).put("userWordId", id).put("answers", new org.json.JSONArray("[\"a\",\"b\"]")));
    }

    @Test
    public void updateFilterDropsQueuedIdsAndBroadcastsTheOthers() throws Exception {
        HorizonBarrageView view = new HorizonBarrageView(pc);
        view.addBarrages(new ArrayList<>(Arrays.asList(word("apple", "u1"), word("pear", "u2"))));
        List<String> removed = new ArrayList<>();
        // Returning false lets the event continue to any later listeners. The listener records the
        // data of each cmd_remove_barrage event.
        pc.addListener((k, d) -> { if (k.equals("cmd_remove_barrage")) removed.add(d); return false; });

        // u1 is queued and gets removed. u9 is not queued, so it is the only id broadcast.
        view.updateFilter(new ArrayList<>(Arrays.asList("u1", "u9")));

        ArrayList<WordItem> left = view.queryBarrages("");
        assertEquals(1, left.size());
        assertEquals("u2", left.get(0).userWordId);
        assertEquals(Arrays.asList("u9"), removed);
    }

    @Test
    public void aWordSentToARowThatARebuildDroppedGoesBackToTheQueue() throws Exception {
        HorizonBarrageView view = new HorizonBarrageView(pc); // 行数减少后只剩更少的行, 这里是 0 行
        // Message what 4097 with arg1 2 sends the word toward a row the view does not have, and
        // queryBarrages("") finds it queued again.
        view.handleMessage(Message.obtain(null, 4097, 2, 0, word("apple", "u1")));
        assertEquals("apple", view.queryBarrages("").get(0).word);
    }

    @Test
    public void canAcceptWordAfterTheLastWordHasEnteredAndNotNearThePipeEnd() throws Exception {
        // The container is 100 by 70 with a pipe distance of 3000.
        BarrageContainer container = new BarrageContainer(pc.context) {{ pipeDistance = 3000; }};
        container.setContainerSize(100, 70);
        HorizonBarrageRow row = new HorizonBarrageRow(pc, 0, container);
        // An empty row takes a word at once.
        assertTrue(row.canAcceptWord());

        row.addWord(word("apple", "u1")); // 从 x=100 进入, 按 150 宽计算
        assertFalse(row.canAcceptWord());
        row.scrollX = -149;
        assertFalse(row.canAcceptWord());
        // At -150 the 150-wide word has fully entered, so the row takes a word again. At -149 it
        // has not.
        row.scrollX = -150;
        assertTrue(row.canAcceptWord());
        row.spacing = 10; // 前后间距要多走一段
        assertFalse(row.canAcceptWord());
        row.spacing = 600; // 走过的距离还不到间距
        assertFalse(row.canAcceptWord());
        row.spacing = 0;
        row.scrollX = -2851; // 距弹道尽头不足半个容器宽
        assertFalse(row.canAcceptWord());
    }

    @Test
    public void answerDisplayStepsWithEachTap() throws Exception {
        String[] expected = {"W,W,W", "WA,WA,WA", "W,WA,W", "A,WA,A"};
        BarrageItemView item = new BarrageItemView(pc.context, pc);
        for (int type = 0; type < 4; type++) {
            // Each type is set before a fresh bind, so every type starts from its own initial
            // state.
            pc.putInt("answerShowType", type);
            item.bind(word("apple", "u1"));
            StringBuilder seen = new StringBuilder();
            for (int tap = 0; tap < 3; tap++) {
                if (tap > 0) item.onTap();
                seen.append(tap > 0 ? "," : "")
                        .append(item.findViewById(R.id.roller_lb_text).getVisibility() == View.VISIBLE ? "W" : "")
                        .append(item.findViewById(R.id.roller_lb_answer).getVisibility() == View.VISIBLE ? "A" : "");
            }
            // Over the three states, type 0 never shows the answer and type 1 always shows both.
            // Type 2 adds the answer for one tap only. Type 3 starts with the answer alone and
            // adds the word for one tap.
            assertEquals("type " + type, expected[type], seen.toString());
        }
    }
}
