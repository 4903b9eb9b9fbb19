/*
 * Stand-in for the Flutter engine's DartExecutor. No Dart runs here: it keeps the entry point it
 * was asked to run, and, like the real one, ignores a second while the first is running. Its
 * binary messenger is the stand-in messenger.
 */
package io.flutter.embedding.engine.dart;

import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();
    public volatile DartEntrypoint running;

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    public synchronized void executeDartEntrypoint(DartEntrypoint dartEntrypoint, List<String> dartEntrypointArgs) {
        if (running == null) running = dartEntrypoint;
    }

    /** A Dart entry point: a bundle path and a function name. */
    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
