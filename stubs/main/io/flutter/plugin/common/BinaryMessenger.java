// Stand-in for Flutter's messenger: carries method calls both ways between the Android
// handlers (set through MethodChannel.setMethodCallHandler) and the Dart-side handlers (set by
// the host). Calls are delivered at once on the caller's thread.
package io.flutter.plugin.common;

import java.util.HashMap;

public class BinaryMessenger {
    final HashMap<String, MethodChannel.MethodCallHandler> androidHandlers = new HashMap<>();
    final HashMap<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    public synchronized void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    synchronized void setAndroidHandler(String channel, MethodChannel.MethodCallHandler handler) {
        androidHandlers.put(channel, handler);
    }

    // Dart -> Android
    public void callAndroid(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(androidHandlers, channel, method, arguments, result);
    }

    // Android -> Dart
    void callDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(dartHandlers, channel, method, arguments, result);
    }

    void deliver(HashMap<String, MethodChannel.MethodCallHandler> handlers, String channel, String method,
                 Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        MethodChannel.Result out = result != null ? result : MethodChannel.IGNORE;
        if (handler == null) {
            out.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), out);
        } catch (RuntimeException e) {
            out.error("error", e.toString(), null);
        }
    }
}
