// Stand-in for the Flutter engine. It holds one messenger; the Dart program that the
// host sets in dartEntrypoint (the host example or a test) is started on it.
package io.flutter.embedding.engine;

import java.util.function.Consumer;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    // the Dart side: gets the messenger of each new engine
    public static Consumer<BinaryMessenger> dartEntrypoint = null;

    final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine() {
        if (dartEntrypoint != null) {
            dartEntrypoint.accept(dartExecutor.messenger);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public static class DartExecutor {
        final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
