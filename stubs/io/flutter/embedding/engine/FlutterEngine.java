/*
 * Stand-in for the Flutter engine (FlutterEngine). No Dart VM runs here: an engine is its Dart
 * executor, which holds the messenger. Creating one starts the loader, as the real engine does.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    public volatile boolean destroyed;

    public FlutterEngine(Context context) {
        FlutterLoader loader = FlutterInjector.instance().flutterLoader();
        loader.startInitialization(context);
        loader.ensureInitializationComplete(context, null);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** Detaches every channel handler; the engine is not used again. */
    public void destroy() {
        destroyed = true;
        dartExecutor.getBinaryMessenger().handlers.clear();
    }
}
