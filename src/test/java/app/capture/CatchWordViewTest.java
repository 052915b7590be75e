/*
 * Robolectric tests of CatchWordView, which reads the active window's accessibility tree through
 * WatchActivityService. setUp makes each addWordFromCatch call on NetDictChannel append its
 * argument to added and reply "added " plus the word. It also builds a node tree shared by the
 * tests. The tests cover boxing words on long press, picking a word, re-reading it by view id,
 * dragging, the messages for a missing service or text, detach, and the order of the tree walk.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AbsoluteLayout;

import com.welbelix.learn_note_app.services.WatchActivityService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.ui.helper.AppConfig;
import app.ui.helper.DensityUtil;
import catcher.WordBox;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class CatchWordViewTest {
    Application app = RuntimeEnvironment.getApplication();
    ArrayList<Object> added = new ArrayList<>();
    ServiceController<WatchActivityService> service;
    AccessibilityNodeInfo root, apple;

    @Before
    public void setUp() {
        BinaryMessenger m = new BinaryMessenger();
        m.setDartHandler("NetDictChannel", (call, result) -> {
            if (call.method.equals("addWordFromCatch")) {
                added.add(call.arguments());
                result.success("added " + call.arguments());
            }
        });
        // The view sends through the shared AppConfig singleton, so the channel is set before any
        // test taps.
        AppConfig.getInstance().apiService = new MethodChannel(m, "NetDictChannel");
        // root: apple, an invisible node holding "secret", and "parent" holding "kid" and an empty text
        root = node(null, null, true);
        apple = node(root, "apple", true);
        apple.setViewIdResourceName("app:id/word");
        // These bounds give a width of 240 and a height of 60, which the box layout check expects.
        apple.setBoundsInScreen(new Rect(100, 400, 340, 460));
        node(node(root, null, false), "secret", true);
        AccessibilityNodeInfo parent = node(root, "parent", true);
        node(parent, "kid", true);
        node(parent, "", true);
    }

    @After
    public void tearDown() {
        // Destroying the service lets the next test start with none running, as
        // catchSaysWhatIsMissing requires.
        if (service != null) {
            service.destroy();
        }
    }

    static AccessibilityNodeInfo node(AccessibilityNodeInfo parent, String text, boolean visible) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setText(text);
        n.setVisibleToUser(visible);
        if (parent != null) {
            // Children are linked through the Robolectric shadow, which records the child node
            // object itself.
            shadowOf(parent).addChild(n);
        }
        return n;
    }

    void runService(AccessibilityNodeInfo window) {
        service = Robolectric.buildService(WatchActivityService.class).create();
        // The service reports this tree as the root of the active window.
        shadowOf(service.get()).setRootInActiveWindow(window);
    }

    CatchWordView attach() {
        CatchWordView view = new CatchWordView(app);
        view.attach(new JSONObject());
        return view;
    }

    static void touch(View v, int action, float x, float y) {
        // After each event the main looper is idled so posted work, such as click handling, runs
        // before the asserts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // Waiting 700 ms between down and up passes the long-press timeout, so the long press
        // fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(v, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void longPressBoxesTapAddsAndDragMoves() {
        runService(root);
        CatchWordView view = attach();
        longPress(view);

        // A long press hides the view and shows the overlay with three boxes, for apple, kid and
        // parent.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, view.overlay.getVisibility());
        assertEquals(3, view.overlay.backLayout.getChildCount());
        View box = view.overlay.backLayout.getChildAt(0);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) box.getLayoutParams();
        // The box sits at the node's screen x, width and height, but its y is 30 dp above the
        // node's top.
        assertEquals(Arrays.asList(100, 400 - DensityUtil.dp2px(app, 30), 240, 60),
                Arrays.asList(lp.x, lp.y, lp.width, lp.height));

        // A down on a box alone picks its word. The overlay closes, the view returns, the node's
        // view id is kept, and the toast shows the channel's reply.
        touch(box, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(View.GONE, view.overlay.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("app:id/word", view.targetViewId);
        assertEquals("added apple", ShadowToast.getTextOfLatestToast());

        // Changing the node's text shows that a tap re-reads the node by its saved view id, so the
        // new text "banana" is sent.
        apple.setText("banana");
        tap(view);
        assertEquals(Arrays.asList("apple", "banana"), added);

        // Moving from 10,10 to 60,90 is a 50 by 80 drag. The window is expected at 550, 380
        // afterwards.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 90);
        touch(view, MotionEvent.ACTION_UP, 60, 90);
        WindowManager.LayoutParams wp = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(550, 380), Arrays.asList(wp.x, wp.y));
    }

    @Test
    public void catchSaysWhatIsMissing() {
        // With no service running, a tap opens the accessibility settings screen.
        CatchWordView view = attach();
        tap(view);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // With an empty root, the toast reports that no views were found.
        runService(AccessibilityNodeInfo.obtain());
        tap(view);
        assertEquals("没有获取到任何视图", ShadowToast.getTextOfLatestToast());

        shadowOf(service.get()).setRootInActiveWindow(root);
        longPress(view);
        // A down at 5,5 misses every box, so it closes the overlay without picking anything.
        touch(view.overlay.backLayout, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.GONE, view.overlay.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        // a window with fewer texts hides the extra boxes; the next full one shows them all again
        AccessibilityNodeInfo one = node(null, null, true);
        node(one, "pear", true);
        shadowOf(service.get()).setRootInActiveWindow(one);
        longPress(view);
        // Box views are kept between long presses. The one-text window leaves the third box
        // hidden.
        assertEquals(View.GONE, view.overlay.backLayout.getChildAt(2).getVisibility());
        touch(view.overlay.backLayout, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(service.get()).setRootInActiveWindow(root);
        longPress(view);
        assertEquals(View.VISIBLE, view.overlay.backLayout.getChildAt(2).getVisibility());
        touch(view.overlay.backLayout, MotionEvent.ACTION_DOWN, 5, 5);
        // No word has been picked yet, so a tap asks for the screen to be analysed first and sends
        // nothing.
        tap(view);
        assertEquals("请先分析一次当前画面", ShadowToast.getTextOfLatestToast());
        assertTrue(added.isEmpty());
    }

    java.util.List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void detachClosesBothWindows() {
        CatchWordView view = attach();
        // Attach adds two windows. Detach removes both and clears the attached state.
        assertEquals(2, windows().size());
        view.detach();
        assertTrue(windows().isEmpty());
        assertFalse(view.isAttached());
    }

    @Test
    public void collectWordsSkipsHiddenAndEmptyChildrenFirst() {
        CatchWordView view = new CatchWordView(app);
        // collectWords works without attach or a service. The order apple, kid, parent shows that
        // children come before their parent, that the invisible node's whole subtree is skipped,
        // and that the empty text is skipped too.
        view.collectWords(root);
        ArrayList<String> texts = new ArrayList<>();
        for (WordBox box : view.words) {
            texts.add(box.text);
        }
        assertEquals(Arrays.asList("apple", "kid", "parent"), texts);
    }
}
