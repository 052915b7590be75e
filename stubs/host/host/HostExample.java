// Host example, Android side: starts the app as its users start it, with Robolectric as the
// Android host and DartSide as the Flutter app's Dart code. It binds ControllerService, starts
// MainActivity, calls setAppConfig and startPlug for the plug named by -Dplug (BarragePlug by
// default), lets the app run a few seconds, prints the channel traffic both ways and what the
// plug's windows show, then stops the plug.
//   mvn test -Dtest=HostExample -Dplug=SwitcherPlug
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welbelix.learn_note_app.MainActivity;
import com.welbelix.learn_note_app.services.ControllerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;

@RunWith(RobolectricTestRunner.class)
public class HostExample {
    static final String HOST = "stubs/host/";

    @Test
    public void run() throws Exception {
        String plugKey = System.getProperty("plug", "BarragePlug");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(HOST + "words.json")), StandardCharsets.UTF_8));
        DartSide dart = new DartSide(data);
        FlutterEngine.dartEntrypoint = dart::attach;

        // the review template under the rootPath that setAppConfig sends
        Path rootPath = Files.createTempDirectory("learn_note");
        Path templateDir = Files.createDirectories(rootPath.resolve("webview/template"));
        Files.copy(Paths.get(HOST + "review_word_res.html"), templateDir.resolve("review_word_res.html"));

        Application app = RuntimeEnvironment.getApplication();
        ControllerService service = Robolectric.setupService(ControllerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ControllerService.class), service.onBind(null));
        // frames advance only with the clock, so that the words scroll as time goes by
        ShadowChoreographer.setPaused(true);
        View activityWindow = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject appConfig = data.getJSONObject("appConfig").put("rootPath", rootPath.toString());
        dart.call("setAppConfig", args("config", appConfig.toString()));
        dart.call("startPlug", args("plugKey", plugKey,
                "config", data.getJSONObject("plugConfig").getJSONObject(plugKey).toString()));
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        System.out.println("=== channel traffic");
        for (String line : dart.traffic) {
            System.out.println(line);
        }
        System.out.println("=== windows of " + plugKey);
        for (View window : windows(app)) {
            if (window != activityWindow) {
                print(window, "");
            }
        }
        dart.call("stopPlug", args("plugKey", plugKey));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== after stopPlug: " + (windows(app).size() - 1) + " windows of the plug");
    }

    static List<View> windows(Context context) {
        ShadowWindowManagerImpl shadow = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        return shadow.getViews();
    }

    static HashMap<String, Object> args(String... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    // the shown views of a window, with the text of each shown TextView
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!name.isEmpty() || !text.isEmpty() || indent.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
