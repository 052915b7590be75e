// Stand-in for Flutter's method channel: a named channel on a BinaryMessenger.
package t4;

public class MessageChannel {
    public interface ChannelResult {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface CallHandler {
        void onMethodCall(j_2 call, ChannelResult result);
    }

    static final ChannelResult IGNORE = new ChannelResult() {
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

    public MessageChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    // setMethodCallHandler: calls from the Dart side
    public void e(CallHandler handler) {
        messenger.setAndroidHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, ChannelResult result) {
        messenger.callDart(name, method, arguments, result);
    }
}
