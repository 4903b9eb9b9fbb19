/*
 * Stand-in for the Flutter engine. No Dart VM runs here: an engine is its messenger and its entry
 * point executor. Creating one starts the loader, as the real engine does.
 */
package engine;

import android.content.Context;

import bootstrap.EngineInjector;
import executor.EntryExecutor;
import loader.EngineLoader;
import messaging.BinaryMessenger;

public class CachedEngine {
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final EntryExecutor executor = new EntryExecutor();
    public volatile boolean destroyed;

    public CachedEngine(Context context) {
        EngineLoader loader = EngineInjector.get().loader;
        loader.startInitialization(context);
        loader.finishInitialization(context, null);
    }

    /** Detaches every channel handler; the engine is not used again. */
    public void destroy() {
        destroyed = true;
        messenger.handlers.clear();
    }
}
