// Stand-in for Flutter's messenger: carries method calls both ways between the Android
// handlers (set through MessageChannel.e) and the Dart-side handlers (set by the host).
// Calls are delivered at once on the caller's thread.
package t4;

import java.util.HashMap;

public class BinaryMessenger {
    final HashMap<String, MessageChannel.CallHandler> androidHandlers = new HashMap<>();
    final HashMap<String, MessageChannel.CallHandler> dartHandlers = new HashMap<>();

    public synchronized void setDartHandler(String channel, MessageChannel.CallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    synchronized void setAndroidHandler(String channel, MessageChannel.CallHandler handler) {
        androidHandlers.put(channel, handler);
    }

    // Dart -> Android
    public void callAndroid(String channel, String method, Object arguments, MessageChannel.ChannelResult result) {
        deliver(androidHandlers, channel, method, arguments, result);
    }

    // Android -> Dart
    void callDart(String channel, String method, Object arguments, MessageChannel.ChannelResult result) {
        deliver(dartHandlers, channel, method, arguments, result);
    }

    void deliver(HashMap<String, MessageChannel.CallHandler> handlers, String channel, String method,
                 Object arguments, MessageChannel.ChannelResult result) {
        MessageChannel.CallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        MessageChannel.ChannelResult out = result != null ? result : MessageChannel.IGNORE;
        if (handler == null) {
            out.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new j_2(method, arguments), out);
        } catch (RuntimeException e) {
            out.error("error", e.toString(), null);
        }
    }
}
