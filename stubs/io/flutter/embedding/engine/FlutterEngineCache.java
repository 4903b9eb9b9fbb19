/* Stand-in for the Flutter embedding's FlutterEngineCache: engines kept by id across activities. */
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static FlutterEngineCache instance;
    private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

    public static synchronized FlutterEngineCache getInstance() {
        if (instance == null) instance = new FlutterEngineCache();
        return instance;
    }

    public FlutterEngine get(String engineId) {
        return cachedEngines.get(engineId);
    }

    /** Stores the engine under the id; null removes the entry. */
    public void put(String engineId, FlutterEngine engine) {
        if (engine == null) cachedEngines.remove(engineId);
        else cachedEngines.put(engineId, engine);
    }
}
