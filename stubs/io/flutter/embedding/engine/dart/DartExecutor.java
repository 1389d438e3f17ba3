// Stand-in for the Flutter embedding's DartExecutor: runs no Dart, holds the engine's messenger.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();
    private boolean executingDart;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        executingDart = true;
    }

    public boolean isExecutingDart() { return executingDart; }

    public BinaryMessenger getBinaryMessenger() { return binaryMessenger; }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        /**
         * Flutter's constructor also takes the path to the bundle; this one keeps only the
         * function name.
         */
        public DartEntrypoint(String function) { this.dartEntrypointFunctionName = function; }

        public static DartEntrypoint createDefault() { return new DartEntrypoint("main"); }
    }
}
