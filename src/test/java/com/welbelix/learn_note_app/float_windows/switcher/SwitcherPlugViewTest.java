/*
 * Robolectric tests for SwitcherPlugView, driven from attach through to detach. Each test builds a
 * messenger whose NetDictChannel handler records every call as "method=arguments" and answers each
 * GetBarrageData with a new two-word batch. It puts that channel and the test's config into the
 * AppConfig singleton, then attaches the plug and waits for the first word to show. The tests then
 * send style keys and events through the plug context and dispatch touches to the touch mask, hide
 * bar and area resize view. They check views, window manager contents, recorded calls and switch
 * state. Waiting both idles the main looper and sleeps for real time, because some of the plug's
 * work runs on threads of its own.
 */
package com.welbelix.learn_note_app.float_windows.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelix.learn_note_ap2.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.ui.helper.AppConfig;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class SwitcherPlugViewTest {
    /**
     * Wrapped in a synchronized list so that appends from the channel handler and reads from
     * assertions do not race when they run on different threads.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts GetBarrageData answers. Each answer uses the count before the increment as its batch
     * index, so the first reply holds w0a/w0b and the second holds w1a/w1b.
     */
    int batches = 0;
    SwitcherPlugView plug;

    // the Dart side answers GetBarrageData with two words a batch: w<batch>a, w<batch>b
    void attach(String config) throws Exception {
        BinaryMessenger m = new BinaryMessenger();
        m.setDartHandler("NetDictChannel", (call, result) -> {
            calls.add(call.method + "=" + call.arguments());
            if (call.method.equals("GetBarrageData")) {
                // Post-increment, so the first batch is numbered 0 and the counter ends up equal
                // to the number of fetches.
                int b = batches++;
                // Only the first word of a batch carries a userWordId and answers, which is u<b>a
                // and x<b>. The second word has just the text.
                result.success("{\"listWord\":[{\"word\":\"w" + b + "a\",\"userWordId\":\"u" + b + "a\",\"answers\":[\"x" + b + "\"]},{\"word\":\"w" + b + "b\"}],"
                        + "\"noteName\":\"n\",\"sourceType\":\"s\",\"todayLearnNum\":1,\"dayTargetNum\":2,\"needReviewNum\":3}");
            }
        });
        // All three singleton fields are replaced before the plug is created, so the plug talks to
        // this test's handler and sees this test's config.
        AppConfig.getInstance().apiService = new MethodChannel(m, "NetDictChannel");
        AppConfig.getInstance().settings = new config.AppConfig(new JSONObject());
        AppConfig.getInstance().config = new JSONObject(config);
        plug = new SwitcherPlugView(RuntimeEnvironment.getApplication());
        plug.attach(new JSONObject());
        // Waits until word 0 of batch 0 is on screen and the touch mask exists, since the touch
        // tests dispatch events straight to that mask.
        waitFor(() -> "w0a".equals(word().getText().toString()) && plug.switcherView.touchMask != null);
    }

    @After
    public void detach() {
        // Guarded because a test may already have detached the plug itself.
        if (plug.isAttached()) {
            plug.detach();
        }
    }

    void waitFor(BooleanSupplier done) throws Exception {
        // Allows up to 200 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s of wall
        // time. The final assert makes a condition that is never met fail the test instead of
        // passing silently.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Lists the views currently added through the window manager. Tests use it to see plug
        // windows appear and disappear.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    TextView word() {
        return plug.switcherView.wordView.wordText;
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void showsTheFirstWordAndSwitchesAndFetchesMoreAtTheLast() throws Exception {
        // switchTime 1 keeps the auto switch short, so reaching the last word and fetching again
        // happens within the wait limit.
        attach("{\"autoSwitch\":true,\"switchTime\":1}");
        assertTrue(windows().contains(plug));
        // x0 is the first answer of w0a. With no answerShowType in the config, the answer starts
        // out visible.
        assertEquals("x0", plug.switcherView.wordView.answerText.getText().toString());
        assertEquals(View.VISIBLE, plug.switcherView.wordView.answerText.getVisibility());
        // w0a -> w0b (the last) -> a second GetBarrageData -> w1a
        waitFor(() -> "w1a".equals(word().getText().toString()));
        // Exactly two fetches: reaching the last word of batch 0 triggered one more GetBarrageData
        // and, by the time w1a showed, no more.
        assertEquals(2, batches);
    }

    @Test
    public void styleKeysChangeTheWord() throws Exception {
        attach("{}");
        // Every value arrives as a string, the same as events sent from the app side.
        String[][] events = {{"fontSize", "30"}, {"textColor", "#FF0000"}, {"subFontSize", "12"}, {"layoutType", "0"},
                {"backColor", "#112233"}, {"radius", "4"}, {"padding.left", "7"}, {"opacity", "50"}, {"answerShowType", "0"}};
        for (String[] e : events) {
            plug.getPlugContext().sendEvent(e[0], e[1]);
        }
        SwitcherWordView wv = plug.switcherView.wordView;
        assertEquals(30f, wv.wordText.getTextSize(), 0.5f);
        assertEquals(Color.RED, wv.wordText.getCurrentTextColor());
        assertEquals(12f, wv.answerText.getTextSize(), 0.5f);
        // layoutType 0 puts word and answer side by side.
        assertEquals(LinearLayout.HORIZONTAL, wv.backLayout.getOrientation());
        GradientDrawable back = (GradientDrawable) wv.backLayout.getBackground();
        assertEquals(Color.parseColor("#112233"), back.getColor().getDefaultColor());
        assertEquals(4f, back.getCornerRadius(), 0.5f);
        assertEquals(7, wv.backLayout.getPaddingLeft());
        // opacity is a percentage, so 50 becomes an alpha of 0.5 on the whole word view.
        assertEquals(0.5f, wv.getAlpha(), 0.01f);
        // answerShowType 0 hides the answer outright.
        assertEquals(View.GONE, wv.answerText.getVisibility());
    }

    @Test
    public void popConfigSendsAndAppliesAndAreaSettingMovesTheContainer() throws Exception {
        // areaConfig edges in vLeft, vTop, vRight, vBottom order. The drag below changes only
        // vTop.
        attach("{\"areaConfig\":{\"vLeft\":10,\"vTop\":20,\"vRight\":30,\"vBottom\":40}}");
        SwitcherPopConfig pop = plug.popConfig;
        plug.getPlugContext().sendEvent("open_switcher_pop_config", "");
        // A full second of looper time lets the pop config finish appearing before its visibility
        // is checked.
        idle(1000);
        assertEquals(View.VISIBLE, pop.getVisibility());

        pop.autoSwitchItem.performClick();
        // The click turns autoSwitch on, which is reported as 1 and mirrored in the plug's field.
        assertTrue(calls.contains("set_config_autoSwitch=1"));
        assertTrue(plug.autoSwitch);

        pop.alignTypeItem.performClick();
        ((ViewGroup) pop.optionView.getChildAt(0)).getChildAt(1).performClick(); // 靠左
        assertTrue(calls.contains("set_config_alignType=left"));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) plug.switcherView.getLayoutParams();
        // Choosing left sets ALIGN_PARENT_LEFT and clears CENTER_HORIZONTAL, so the two alignments
        // never apply together.
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(0, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));

        pop.findViewById(R.id.id_barrage_fast_area_set).performClick();
        idle(1000);
        // Opening the area setting closes the pop config first.
        assertEquals(View.GONE, pop.getVisibility());
        View area = plug.areaResizeView;
        assertEquals(View.VISIBLE, area.getVisibility());
        // drag the top edge 50px down, then save
        touch(area, MotionEvent.ACTION_DOWN, area.getWidth() / 2f, 20);
        touch(area, MotionEvent.ACTION_MOVE, area.getWidth() / 2f, 70);
        touch(area, MotionEvent.ACTION_UP, area.getWidth() / 2f, 70);
        ((ViewGroup) plug.areaResizeView.getChildAt(0)).getChildAt(0).performClick();
        // The top edge moves from 20 to 70, which is 20 plus the 50 px drag. The other three edges
        // keep their config values.
        assertTrue(calls.contains("areaConfig_vertical_update=10,70,30,40"));
        // The container's top margin takes the new vTop.
        assertEquals(70, ((RelativeLayout.LayoutParams) plug.switcherContainer.getLayoutParams()).topMargin);
    }

    @Test
    public void sideDragDocksTheHideBarAndDraggingItOutBringsTheSwitcherBack() throws Exception {
        attach("{\"enableTouch\":true}");
        View mask = plug.switcherView.touchMask;
        // A 100 px leftward drag with 2 px of vertical drift counts as a side drag and docks the
        // switcher.
        touch(mask, MotionEvent.ACTION_DOWN, 200, 100);
        touch(mask, MotionEvent.ACTION_MOVE, 100, 102);
        touch(mask, MotionEvent.ACTION_UP, 100, 102);
        idle(500);
        assertEquals(View.INVISIBLE, plug.switcherView.getVisibility());
        assertEquals(View.GONE, mask.getVisibility());
        assertEquals(View.VISIBLE, plug.hideBar.getVisibility());
        // Docking pauses switching, so no words change while only the hide bar is showing.
        assertTrue(plug.switchState.paused);
        View bar = plug.hideBar.hideView;
        // The hide bar is a window of its own, separate from the plug's window.
        assertTrue(windows().contains(bar));

        // Dragging the bar 150 px away from the edge undoes the docking: switcher and mask come
        // back and switching resumes.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 300);
        touch(bar, MotionEvent.ACTION_MOVE, 150, 300);
        touch(bar, MotionEvent.ACTION_UP, 150, 300);
        assertEquals(View.VISIBLE, plug.switcherView.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.GONE, plug.hideBar.getVisibility());
        assertFalse(plug.switchState.paused);
    }

    @Test
    public void touchingTheWordPausesAndOpensTheWordCard() throws Exception {
        // answerShowType 2 keeps the answer hidden until the word is tapped.
        attach("{\"enableTouch\":true,\"answerShowType\":2}");
        View mask = plug.switcherView.touchMask;
        TextView answer = plug.switcherView.wordView.answerText;
        assertEquals(View.GONE, answer.getVisibility());
        // a tap shows the answer and plays the word
        touch(mask, MotionEvent.ACTION_DOWN, 10, 10);
        touch(mask, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, answer.getVisibility());
        // The tap also sends playWord for the current word.
        assertTrue(calls.contains("playWord={\"noteId\":\"\",\"word\":\"w0a\"}"));

        // The second press pauses switching and opens the word card right on ACTION_DOWN, before
        // any move.
        touch(mask, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(plug.switchState.paused);
        assertEquals(View.VISIBLE, plug.wordResView.getVisibility());
        // The pull is 300 px down in two steps, first 30 px and then the rest.
        touch(mask, MotionEvent.ACTION_MOVE, 10, 40);
        touch(mask, MotionEvent.ACTION_MOVE, 10, 310);
        touch(mask, MotionEvent.ACTION_UP, 10, 310);
        // pulled far enough: the card stays open over the words of the batch, switching paused
        assertEquals("w0a", ((TextView) plug.wordResView.findViewById(R.id.id_resview_wordname)).getText().toString());
        // 1/2 is the first of the two words in batch 0.
        assertEquals("1/2", ((TextView) plug.wordResView.findViewById(R.id.id_word_view_lb_page)).getText().toString());
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("RequestLoadWordResItems=")));
        assertTrue(plug.switchState.paused);
        // Checks the plug window's layout flags against an exact value once the card stays open.
        assertEquals(776, plug.layoutParams.flags);
    }

    @Test
    public void aReviewOnTheWordCardReachesTheDartSide() throws Exception {
        attach("{\"enableTouch\":true}");
        View mask = plug.switcherView.touchMask;
        // The same 300 px pull as in the tap test opens the card without a tap first.
        touch(mask, MotionEvent.ACTION_DOWN, 10, 10);
        touch(mask, MotionEvent.ACTION_MOVE, 10, 40);
        touch(mask, MotionEvent.ACTION_MOVE, 10, 310);
        touch(mask, MotionEvent.ACTION_UP, 10, 310);
        plug.wordResView.findViewById(R.id.id_word_res_btn_review).performClick();
        // The review carries u0a, the userWordId of the first word in batch 0, which is the word
        // the card shows.
        assertTrue(calls.contains("processReview={\"cmd\":\"review\",\"userWordId\":\"u0a\",\"noteId\":\"\"}"));
    }

    @Test
    public void detachClosesTheWindowsAndStopsTheThreads() throws Exception {
        // Snapshot of live threads, so the threads started by the plug can be picked out later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        attach("{\"enableTouch\":true}");
        // Docks to the right edge, so the hide bar window exists when detach runs.
        plug.getPlugContext().sendEvent("hide_view", "right");
        idle(500);
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        // Keeps only threads with a frame in the app.ui.helper package, dropping runner and JVM
        // threads.
        started.removeIf(t -> Arrays.stream(t.getStackTrace()).noneMatch(e -> e.getClassName().startsWith("app.ui.helper.")));
        assertEquals(3, started.size()); // auto switch, AutoSwitchTimer, BaseLayoutController, all sleeping
        // Three windows are expected: the plug, the touch mask and the hide bar.
        assertTrue(windows().containsAll(Arrays.asList(plug, plug.switcherView.touchMask, plug.hideBar.hideView)));
        plug.detach();
        assertTrue(windows().isEmpty());
        // The threads are only required to end eventually, so the check polls instead of testing
        // once right after detach.
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
    }
}
