/* Stand-in for the Flutter embedding's engine cache: engines kept by id across activities. */
package engines;

import java.util.HashMap;
import java.util.Map;

import engine.CachedEngine;

public class EngineCache {
    private static EngineCache instance;
    public final Map<String, CachedEngine> engines = new HashMap<>();

    public static synchronized EngineCache getInstance() {
        if (instance == null) instance = new EngineCache();
        return instance;
    }

    /** Stores the engine under the id; null removes the entry. */
    public void put(String id, CachedEngine engine) {
        if (engine == null) engines.remove(id);
        else engines.put(id, engine);
    }
}
