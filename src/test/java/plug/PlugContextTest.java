/*
 * Checks how PlugContext reads and writes nested config values through dotted paths with fallback
 * defaults, hands events to its listeners, and forwards update events over its apiService channel.
 * For the channel check, apiService is a MethodChannel on a stub messenger whose Dart-side handler
 * records each call.
 */
package plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import callback.BarrageContract;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class PlugContextTest {
    @Test
    public void dottedPathsReadWithDefaultsAndPutCreatesObjects() throws Exception {
        PlugContext context = new PlugContext();
        context.config = new JSONObject("{\"areaConfig\":{\"vLeft\":5},\"autoSwitch\":true}");

        assertEquals(5, context.getInt("areaConfig.vLeft", 0));
        assertEquals(7, context.getInt("areaConfig.vTop", 7));
        // A missing parent object also yields the default, not an exception.
        assertEquals(7, context.getInt("missing.vTop", 7));
        assertTrue(context.getBoolean("autoSwitch", false));
        assertEquals("center", context.getString("alignType", "center"));

        context.putInt("controllerConfig.verticalX", 30);
        // Neither controllerConfig nor styleConfig exists yet, so each put must create the
        // intermediate objects along the path; the vLeft check after them shows existing keys
        // survive.
        context.putString("styleConfig.group.name", "dark");
        assertEquals(30, context.config.getJSONObject("controllerConfig").getInt("verticalX"));
        assertEquals("dark", context.getString("styleConfig.group.name", ""));
        assertEquals(5, context.getInt("areaConfig.vLeft", 0));
    }

    @Test
    public void sendEventGoesInOrderToTheFirstThatHandlesAndHearsEachListenerOnce() {
        PlugContext context = new PlugContext();
        ArrayList<String> heard = new ArrayList<>();
        // heard.add always returns true, so first handles only "handled", while second records
        // every key and never handles one.
        BarrageContract first = (key, data) -> heard.add("first " + key) && key.equals("handled");
        BarrageContract second = (key, data) -> heard.add("second " + key) && false;
        context.addListener(first);
        context.addListener(second);
        // The expected trace hears first once per event, so a repeated add must not register it
        // twice.
        context.addListener(first);

        context.sendEvent("passed", "");
        context.sendEvent("handled", "");
        context.removeListener(first);
        context.sendEvent("late", "");

        // For "handled", first returns true and second is skipped; after the removal, "late"
        // reaches only second.
        assertEquals("[first passed, second passed, first handled, second late]", heard.toString());
    }

    @Test
    public void sendUpdateEventInvokesTheKeyOnTheChannel() {
        BinaryMessenger messenger = new BinaryMessenger();
        ArrayList<String> calls = new ArrayList<>();
        // The stub messenger runs this handler on the calling thread, so calls is already filled
        // when sendUpdateEvent returns.
        messenger.setDartHandler("NetDictChannel", (call, result) -> calls.add(call.method + "=" + call.arguments()));
        PlugContext context = new PlugContext();
        context.apiService = new MethodChannel(messenger, "NetDictChannel");

        context.sendUpdateEvent("areaConfig_vertical_update", "1,2,3,4");

        assertEquals("[areaConfig_vertical_update=1,2,3,4]", calls.toString());
    }
}
