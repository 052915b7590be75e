// Stand-in for the Flutter engine. It holds one messenger; the Dart program that the
// host sets in dartEntrypoint (the host example or a test) is started on it.
package io.flutter.embedding.engine;

import java.util.function.Consumer;

import t4.BinaryMessenger;

public class a_2 {
    // the Dart side: gets the messenger of each new engine
    public static Consumer<BinaryMessenger> dartEntrypoint = null;

    final Executor executor = new Executor();

    public a_2() {
        if (dartEntrypoint != null) {
            dartEntrypoint.accept(executor.messenger);
        }
    }

    // getDartExecutor
    public Executor j() {
        return executor;
    }

    public static class Executor {
        final BinaryMessenger messenger = new BinaryMessenger();

        // getBinaryMessenger
        public BinaryMessenger k() {
            return messenger;
        }
    }
}
