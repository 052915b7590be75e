// Stand-in for Flutter's method channel: a named channel on a BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    static final Result IGNORE = new Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    final BinaryMessenger messenger;
    final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    // calls from the Dart side
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setAndroidHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Unlike Flutter, which replies later, this stub runs the Dart handler and result before
     * returning, with arguments passed unencoded.
     */
    public void invokeMethod(String method, Object arguments, Result result) {
        messenger.callDart(name, method, arguments, result);
    }
}
