/*
 * Robolectric tests for the barrage plug, BarrageControllerView, from attach onward. setUp
 * registers a NetDictChannel handler that records every call as "method arguments" and gives
 * canned answers. GetBarrageData gets three words, processReview gets new counts and getPlugConfig
 * gets CONFIG with a different opacity. The plug is then attached with CONFIG, and setUp waits
 * until all three word items are laid out in the barrage window. Helpers find rows, items and the
 * per-row touch-mask windows. Tests drive taps, drags, long presses, panel clicks, plug events and
 * plug data, then check views, layout params and recorded calls. tearDown detaches and waits for
 * the plug's threads to end.
 */
package fennemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbelix.learn_note_ap2.R;
import com.welbelix.learn_note_app.float_windows.barrage.barrageItem.BarrageItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.ui.helper.AppConfig;
import data.PlugData;
import plug.PlugContext;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

// 弹幕插件: 从 BarrageControllerView.attach 起, 经 NetDictChannel 的 Dart 端应答
@RunWith(RobolectricTestRunner.class)
public class BarragePlugTest {
    /**
     * Tests compare against these values: the controller positions (250,350 vertical, 40,60
     * horizontal), opacity 80 and the two style groups G0 and G1.
     */
    static final String CONFIG = "{\"moveSpeed\":30,\"fontSize\":16,\"radius\":4,\"opacity\":80,\"answerShowType\":2,"
            + "\"pipeCount\":0,\"enableTouch\":true,\"learnStatus\":{\"enable\":true},\"styleConfig\":{\"index\":0,"
            + "\"listGroup\":[{\"groupName\":\"G0\",\"listStyle\":[]},{\"groupName\":\"G1\",\"listStyle\":[]}]},"
            + "\"controllerConfig\":{\"verticalX\":250,\"verticalY\":350,\"horizontalX\":40,\"horizontalY\":60}}";
    /**
     * A plain list guarded by synchronizing on itself, both in the handler and in called().
     */
    final List<String> calls = new ArrayList<>();
    Context context;
    WindowManager wm;
    BarrageControllerView plug;
    View window;
    Set<Thread> before;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        AppConfig.getInstance().settings = new config.AppConfig(new JSONObject());
        BinaryMessenger m = new BinaryMessenger();
        m.setDartHandler("NetDictChannel", (call, result) -> {
            synchronized (calls) { calls.add(call.method + " " + call.arguments()); }
            switch (call.method) {
                case "GetBarrageData":
                    result.success("{\"noteName\":\"N\",\"sourceType\":\"newWord\",\"todayLearnNum\":3,\"dayTargetNum\":20,"
                            + "\"needReviewNum\":5,\"listWord\":[{\"word\":\"apple\",\"userWordId\":\"u1\",\"answers\":[\"a\"],"
                            + "\"tipList\":[\"<div>fruit</div>\"]},{\"word\":\"pear\",\"userWordId\":\"u2\"},"
                            + "{\"word\":\"fig\",\"userWordId\":\"u3\"}]}");
                    break;
                case "processReview":
                    result.success("{\"msg\":\"ok\",\"todayLearnNum\":4,\"dayTargetNum\":20,\"needReviewNum\":4}");
                    break;
                case "getPlugConfig":
                    // The refresh reply differs from CONFIG only in opacity, so a refresh shows up
                    // as alpha 0.3.
                    result.success(CONFIG.replace("\"opacity\":80", "\"opacity\":30"));
                    break;
                default:
                    // Every other method gets an empty string as its answer.
                    result.success("");
            }
        });
        AppConfig.getInstance().apiService = new MethodChannel(m, "NetDictChannel");
        // Taken before the plug exists, so plugThreadsEnded looks only at threads created
        // afterwards.
        before = Thread.getAllStackTraces().keySet();
        plug = new BarrageControllerView(context);
        plug.attach(new JSONObject(CONFIG));
        // barrageHost is the window holding the rows, status bar and panels, and find() searches
        // only inside it.
        window = (View) plug.barrageHost;
        // Waits for all three words, since rows fill in over looper time.
        waitUntil(() -> item("fig") != null && item("pear") != null && item("apple") != null);
    }

    @After
    public void tearDown() throws Exception {
        if (plug.isAttached()) plug.detach();
        // Waits up to about 100 rounds for plug threads to end but asserts nothing, so a slow
        // shutdown does not fail an unrelated test.
        for (int i = 0; i < 100 && !plugThreadsEnded(); i++) { pump(50); Thread.sleep(50); }
    }

    /**
     * Counts a thread as a plug thread when it is new since setUp, alive, and carries a default
     * "Thread-" name.
     */
    boolean plugThreadsEnded() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-") && t.isAlive()) return false;
        return true;
    }

    /**
     * Steps the looper in 50 ms slices, so a value that is not a multiple of 50 rounds up: 120
     * runs slices at 0, 50 and 100, which is 150 ms.
     */
    void pump(long ms) { for (long t = 0; t < ms; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }

    void waitUntil(BooleanSupplier c) throws Exception {
        // Up to 150 rounds, each 50 ms of looper time plus 30 ms of real sleep.
        for (int i = 0; i < 150 && !c.getAsBoolean(); i++) { pump(50); Thread.sleep(30); }
        assertTrue(c.getAsBoolean());
    }

    boolean called(String call) { synchronized (calls) { return calls.contains(call); } }

    List<View> windows() { return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews(); }

    <T extends View> T find(int id) { return window.findViewById(id); }

    /**
     * The barrage view is the container's first child, its children are rows, and each row's
     * children are word items.
     */
    ViewGroup barrageView() { return (ViewGroup) ((ViewGroup) find(R.id.layout_barrage_contianer)).getChildAt(0); }

    ViewGroup row(int i) { return (ViewGroup) barrageView().getChildAt(i); }

    /**
     * Returns null while the barrage view does not exist yet. Every child of a row is assumed to
     * be a BarrageItemView.
     */
    BarrageItemView item(String word) {
        ViewGroup bv = barrageView();
        for (int i = 0; bv != null && i < bv.getChildCount(); i++)
            for (int j = 0; j < row(i).getChildCount(); j++) {
                BarrageItemView v = (BarrageItemView) row(i).getChildAt(j);
                if (v.userWord.word.equals(word)) return v;
            }
        return null;
    }

    // 每行的触摸层是一个单独的窗口, 按行的顺序加入
    List<View> masks() {
        List<View> list = new ArrayList<>();
        // An exact class match picks out the plain masks and skips the plug and the host, which
        // are View subclasses.
        for (View v : windows()) if (v.getClass() == View.class) list.add(v);
        return list;
    }

    String text(int id) { return ((TextView) find(id)).getText().toString(); }

    static void touch(View v, int action, float x, float y) {
        // Down time 0 keeps each event self-contained, and recycling returns it to the pool once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // 点在 apple 上 (第 0 行)
    void touchApple(int action, float dy) {
        int[] loc = new int[2];
        item("apple").getLocationOnScreen(loc);
        // Hits 5 px right of apple's left edge at y 100 on row 0's mask, with dy moved downwards.
        touch(masks().get(0), action, loc[0] + 5, 100 + dy);
    }

    @Test
    public void wordsFromGetBarrageDataScrollAndStepTheStatusBar() throws Exception {
        assertTrue(windows().contains(plug) && windows().contains(window));
        // The first fetch is sent with no arguments.
        assertTrue(called("GetBarrageData null"));
        assertEquals("N", text(R.id.id_learn_bar_lb_note));
        assertEquals("新词", text(R.id.id_learn_bar_lb_source));
        assertEquals("3/20", text(R.id.id_learn_bar_lb_learn));
        assertEquals("5", text(R.id.id_learn_bar_lb_review));
        // 3/3 reflects the three words of the batch.
        assertEquals("3/3", text(R.id.id_learn_bar_lb_progress));
        float x = row(0).getTranslationX();
        pump(2000);
        // After two seconds of looper time row 0 has moved left, so the rows scroll on the main
        // looper's clock.
        assertTrue(row(0).getTranslationX() < x);
    }

    @Test
    public void controllerTapDragLongPressAndOrientation() throws Exception {
        // A tap toggles to paused: the play icon becomes full size, row 0 hides and the learn
        // status bar goes away.
        touch(plug, MotionEvent.ACTION_DOWN, 10, 10);
        touch(plug, MotionEvent.ACTION_UP, 10, 10);
        pump(300);
        assertEquals(1f, plug.playIcon.getScaleX(), 0.01f);
        assertEquals(View.INVISIBLE, row(0).getVisibility());
        assertEquals(View.GONE, find(R.id.id_barrage_window_learnstatus).getVisibility());
        touch(plug, MotionEvent.ACTION_DOWN, 10, 10);
        pump(400); // 两次按下相隔 700 ms, 第一次的长按判断已随抬起取消
        touch(plug, MotionEvent.ACTION_UP, 10, 10);
        pump(300);
        // Press and release 400 ms apart is still no long press, so the fast switch panel stays
        // closed and this second tap resumes.
        assertEquals(View.GONE, find(R.id.id_barrage_window_fastswitch).getVisibility());
        assertEquals(1f, plug.pauseIcon.getScaleX(), 0.01f);
        assertEquals(View.VISIBLE, row(0).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.id_barrage_window_learnstatus).getVisibility());

        touch(plug, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag of (50,100) moves the controller from 250,350 to 300,450. The new position is
        // both reported and written into the plug config.
        touch(plug, MotionEvent.ACTION_MOVE, 60, 110);
        touch(plug, MotionEvent.ACTION_UP, 60, 110);
        assertTrue(called("controllerConfig_vertical_update 300,450"));
        assertEquals(300, plug.layoutParams.x);
        assertEquals(450, plug.getPlugContext().getInt("controllerConfig.verticalY", 0));

        touch(plug, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding 700 ms is a long press: it hides the controller and opens the fast switch panel,
        // and closing the panel brings the controller back.
        pump(700);
        touch(plug, MotionEvent.ACTION_UP, 10, 10);
        pump(300);
        assertEquals(View.GONE, plug.getVisibility());
        assertEquals(View.VISIBLE, find(R.id.id_barrage_window_fastswitch).getVisibility());
        find(R.id.id_barrage_fast_close).performClick();
        pump(300);
        assertEquals(View.GONE, find(R.id.id_barrage_window_fastswitch).getVisibility());
        assertEquals(View.VISIBLE, plug.getVisibility());

        ((callback.BarrageDataSource) window).onOrientationChanged(1);
        assertEquals(40, plug.layoutParams.x);
        assertEquals(60, plug.layoutParams.y);
    }

    @Test
    public void fastSwitchPanelSendsAppliesRelaysOutAndRefreshes() throws Exception {
        // Calling onLongClick directly opens the panel without timing a press.
        plug.onLongClick();
        pump(300);
        find(R.id.id_barrage_switch_opacity).performClick();
        ViewGroup options = (ViewGroup) ((ViewGroup) find(R.id.id_switcher_option_view)).getChildAt(0);
        // 80% 是第 3 项 (标题之后)
        assertEquals(0xFF3F51B5, ((TextView) options.getChildAt(1 + 2)).getCurrentTextColor());
        // Item 1+5 is the 50% option, applied to the barrage view at once and shown on the switch
        // row.
        options.getChildAt(1 + 5).performClick();
        assertTrue(called("set_config_opacity 50"));
        assertEquals(0.5f, barrageView().getAlpha(), 0.01f);
        assertEquals("50%", ((TextView) ((ViewGroup) find(R.id.id_barrage_switch_opacity)).getChildAt(1)).getText().toString());
        find(R.id.id_barrage_switch_stylegroup).performClick();
        ((ViewGroup) ((ViewGroup) find(R.id.id_switcher_option_view)).getChildAt(0)).getChildAt(1 + 1).performClick();
        assertEquals("G1", ((TextView) ((ViewGroup) find(R.id.id_barrage_switch_stylegroup)).getChildAt(1)).getText().toString());
        // Touch was enabled in CONFIG, so the toggle sends 0 and hides the row masks.
        find(R.id.id_switcher_pop_touch_enable).performClick();
        assertTrue(called("set_config_enableTouch 0"));
        assertEquals(View.GONE, masks().get(0).getVisibility());

        find(R.id.id_barrage_fast_area_set).performClick();
        pump(300);
        ViewGroup area = find(R.id.id_barrage_window_area_resize_view);
        assertEquals(View.VISIBLE, area.getVisibility());
        // Drags the left edge 40 px to the right.
        touch(area, MotionEvent.ACTION_DOWN, 2, 200);
        touch(area, MotionEvent.ACTION_MOVE, 42, 200);
        touch(area, MotionEvent.ACTION_UP, 42, 200);
        ((ViewGroup) area.getChildAt(0)).getChildAt(0).performClick();
        // Edges are reported left, top, right, bottom. Only left moved, and the container's left
        // padding follows after the panel closes.
        assertTrue(called("areaConfig_vertical_update 40,0,0,0"));
        pump(600);
        assertEquals(40, find(R.id.layout_barrage_contianer).getPaddingLeft());
        assertEquals(View.VISIBLE, plug.getVisibility());

        plug.onLongClick();
        pump(300);
        find(R.id.id_barrage_fast_refresh).performClick();
        pump(300);
        // Refresh asks for the plug config by key and applies the reply, which brings opacity back
        // to 0.3.
        assertTrue(called("getPlugConfig {\"plugKey\":\"BarragePlug\"}"));
        assertEquals(0.3f, barrageView().getAlpha(), 0.01f);
    }

    @Test
    public void appSettingsAndPlugDataTakeEffect() throws Exception {
        PlugContext pc = plug.getPlugContext();
        // Plug events change the live views at once: opacity 40 becomes alpha 0.4.
        pc.sendEvent("opacity", "40");
        assertEquals(0.4f, barrageView().getAlpha(), 0.01f);
        pc.sendEvent("answerShowType", "1");
        assertEquals(View.VISIBLE, item("apple").findViewById(R.id.roller_lb_answer).getVisibility());
        pc.sendEvent("fontSize", "20");
        assertEquals(20f, ((TextView) item("apple").findViewById(R.id.roller_lb_text)).getTextSize(), 0.01f);
        pc.sendEvent("enableTouch", "0");
        assertEquals(View.GONE, masks().get(0).getVisibility());
        pc.sendEvent("learnStatus.enable", "0");
        assertEquals(View.GONE, find(R.id.id_barrage_window_learnstatus).getVisibility());
        // skinIndex goes into the shared settings rather than into a view.
        pc.sendEvent("skinIndex", "2");
        assertEquals(2, AppConfig.getInstance().settings.skinIndex);
        pc.sendEvent("hide_controller", "");
        assertEquals(View.GONE, plug.getVisibility());
        pc.sendEvent("show_controller", "");
        assertEquals(View.VISIBLE, plug.getVisibility());
        View oldRow = row(0);
        // A new moveSpeed rebuilds the rows, so row 0 becomes a different view object, and the
        // value is stored in the plug config.
        pc.sendEvent("moveSpeed", "10");
        pump(100);
        assertNotSame(oldRow, row(0));
        assertEquals(10, pc.getInt("moveSpeed", 0));

        // Data code 1001 hides the rows and 1003 shows them again after some looper time.
        plug.onPlugData(new PlugData(1001));
        assertEquals(View.INVISIBLE, row(0).getVisibility());
        plug.onPlugData(new PlugData(1003));
        pump(600);
        assertEquals(View.VISIBLE, row(0).getVisibility());
    }

    @Test
    public void wordTapPlaysAndDoubleTapReviews() throws Exception {
        View answer = item("apple").findViewById(R.id.roller_lb_answer);
        assertEquals(View.GONE, answer.getVisibility());
        touchApple(MotionEvent.ACTION_DOWN, 0);
        touchApple(MotionEvent.ACTION_UP, 0);
        // 300 ms 内再点弹道空白处, 单击仍属于 apple
        touch(masks().get(0), MotionEvent.ACTION_DOWN, 1, 100);
        touch(masks().get(0), MotionEvent.ACTION_UP, 1, 100);
        // 400 ms passes the 300 ms double-tap window, so the single tap resolves: apple is played
        // and its answer shown.
        pump(400);
        assertTrue(called("playWord {\"noteId\":\"\",\"word\":\"apple\"}"));
        assertEquals(View.VISIBLE, answer.getVisibility());

        // Another 400 ms keeps the next pair of taps from joining the earlier tap.
        pump(400);
        // Two quick taps on apple are a double tap. It reviews u1, shows the reply's msg as a
        // toast and updates the learn count from the reply.
        for (int i = 0; i < 2; i++) {
            touchApple(MotionEvent.ACTION_DOWN, 0);
            touchApple(MotionEvent.ACTION_UP, 0);
        }
        assertTrue(called("processReview {\"cmd\":\"review\",\"userWordId\":\"u1\",\"noteId\":\"\"}"));
        assertEquals("ok", text(R.id.id_barrage_wind_toast_lb_text));
        assertEquals("4/20", text(R.id.id_learn_bar_lb_learn));
    }

    @Test
    public void wordCardOpensReviewsAndRemovesReviewedWords() throws Exception {
        // Pressing a word opens the card at once. The tip is shown with its HTML markup removed.
        touchApple(MotionEvent.ACTION_DOWN, 0);
        View card = find(R.id.id_barrage_window_resview);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("fruit", text(R.id.id_res_view_layout_tip_text));
        // Pulls 200 px down in 20 px steps so the card stays open on release.
        for (int dy = 20; dy <= 200; dy += 20) touchApple(MotionEvent.ACTION_MOVE, dy);
        touchApple(MotionEvent.ACTION_UP, 200);
        pump(100);
        assertEquals("1/3", text(R.id.id_word_view_lb_page));
        assertEquals("apple", text(R.id.id_resview_wordname));
        assertTrue(called("RequestLoadWordResItems {\"noteId\":\"\",\"userWordId\":\"u1\",\"word\":\"apple\"}"));
        // The controller hides while the card is open.
        assertEquals(View.GONE, plug.getVisibility());

        find(R.id.id_word_res_btn_review).performClick();
        assertTrue(called("processReview {\"cmd\":\"review\",\"userWordId\":\"u1\",\"noteId\":\"\"}"));
        // A review on the card moves on to the next word of the batch.
        assertEquals("2/3", text(R.id.id_word_view_lb_page));
        find(R.id.id_word_res_btn_close_h).performClick();
        pump(2000);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, plug.getVisibility());
        // After closing the card and two seconds of looper time, the reviewed apple has faded out
        // while pear has not.
        assertEquals(0f, item("apple").getAlpha(), 0.01f);
        assertEquals(1f, item("pear").getAlpha(), 0.01f);
    }

    @Test
    public void detachClosesEveryWindowAndStopsThreads() throws Exception {
        // Plug threads are running before detach, so the later wait checks a real shutdown.
        assertFalse(plugThreadsEnded());
        plug.detach();
        assertTrue(windows().isEmpty());
        waitUntil(this::plugThreadsEnded);
    }
}
