/*
 * Tests ControllerService as Dart code reaches it through MainActivity's NetDictChannel. Setup
 * hooks FlutterEngine.dartEntrypoint to capture the messenger and register a Dart handler that
 * answers notImplemented. It then creates the service, registers its binder for bindService and
 * launches MainActivity. The call helper invokes a channel method from the Dart side and returns
 * whatever result arrived. One test covers config, starting a plug, event and data routing, and
 * stopping. The other covers false answers and the error after the service disconnects.
 */
package com.welbelix.learn_note_app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.welbelix.learn_note_app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.helper.AppConfig;
import callback.PlugEventListener;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

// 启动: MainActivity 的 NetDictChannel 把 Dart 端的调用交给 ControllerService.handleCall
@RunWith(RobolectricTestRunner.class)
public class ControllerServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    BinaryMessenger messenger;
    ControllerService service;

    @Before
    public void startApp() {
        ShadowChoreographer.setPaused(true);
        // The engine runs this hook with its messenger when the activity starts, which is the only
        // place the test gets the messenger from.
        FlutterEngine.dartEntrypoint = m -> {
            messenger = m;
            m.setDartHandler("NetDictChannel", (call, result) -> result.notImplemented());
        };
        service = Robolectric.setupService(ControllerService.class);
        // Makes the activity's bindService to ControllerService receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ControllerService.class), service.onBind(null));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the main looper so the activity's startup work and the bind callback have run
        // before any test call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Arguments are given as alternating key and value. An odd count reads past the end of the
     * array.
     */
    Object call(String method, String... pairs) {
        HashMap<String, Object> args = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            args.put(pairs[i], pairs[i + 1]);
        }
        // A one-slot array lets the anonymous Result store the answer. This reads it right after
        // callAndroid, so a reply that arrives later comes back as null.
        Object[] answer = new Object[1];
        messenger.callAndroid("NetDictChannel", method, args, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            // Errors are reduced to their code, which is what the disconnect test compares.
            public void error(String code, String message, Object details) { answer[0] = code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        return answer[0];
    }

    int windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().size();
    }

    @Test
    public void dartCallsStartDriveAndStopAPlug() {
        // Baseline of the windows the activity itself holds.
        int activityWindows = windows();
        assertEquals(true, call("setAppConfig", "config", "{\"themeMode\":1,\"rootPath\":\"/notes\"}"));
        assertEquals(1, AppConfig.getInstance().settings.themeMode);
        assertEquals("/notes", AppConfig.getInstance().config.optString("rootPath"));
        // setAppConfig also installs the service's channel as the singleton's apiService.
        assertEquals(service.channel, AppConfig.getInstance().apiService);

        assertEquals(true, call("startPlug", "plugKey", "BarragePlug", "config", "{}"));
        int plugWindows = windows();
        // Starting the barrage plug adds at least two windows.
        assertTrue(plugWindows >= activityWindows + 2);
        // Starting the same key again adds no windows.
        call("startPlug", "plugKey", "BarragePlug", "config", "{}");
        assertEquals(plugWindows, windows());

        PlugEventListener plug = service.plugs.get("BarragePlug");
        List<String> events = new ArrayList<>();
        // The && false records the key while still making the listener return false.
        plug.getPlugContext().addListener((key, data) -> events.add(key) && false);
        assertEquals(true, call("sendPlugEvent", "plugKey", "BarragePlug", "key", "hide_controller", "value", ""));
        assertEquals(View.GONE, ((View) plug).getVisibility());
        // Plug data code 1001 surfaces on the plug context as a hide_runing event.
        assertEquals(true, call("sendPlugData", "plugKey", "BarragePlug", "code", "1001"));
        assertTrue(events.contains("hide_runing"));

        assertEquals(true, call("stopPlug", "plugKey", "BarragePlug"));
        assertFalse(plug.isAttached());
        // Stopping removes every window the plug added, back to the activity's baseline.
        assertEquals(activityWindows, windows());
    }

    @Test
    public void unknownMethodsAndPlugsAnswerFalse() {
        assertEquals(false, call("openBook"));
        // An unknown plug key cannot be started, and keys with no running plug reject data and
        // stop.
        assertEquals(false, call("startPlug", "plugKey", "BookPlug", "config", "{}"));
        assertEquals(false, call("sendPlugData", "plugKey", "SwitcherPlug", "code", "1001"));
        assertEquals(false, call("stopPlug", "plugKey", "SwitcherPlug"));
        // 服务断开后的调用得到错误应答
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        // After the disconnect callback the same call that answered false now fails with the code
        // unavailable.
        assertEquals("unavailable", call("openBook"));
    }
}
