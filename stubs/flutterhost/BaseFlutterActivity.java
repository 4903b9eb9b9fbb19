/*
 * Stand-in for the Flutter embedding's FlutterActivity: it takes the cached engine that
 * getCachedEngineId names, else makes its own, hands it to configureFlutterEngine from onCreate,
 * and destroys it on destroy when shouldDestroyEngineWithHost says so. No view or Dart UI.
 */
package flutterhost;

import android.app.Activity;
import android.os.Bundle;

import engine.CachedEngine;
import engines.EngineCache;

public class BaseFlutterActivity extends Activity {
    public CachedEngine flutterEngine;

    public String getCachedEngineId() {
        return null;
    }

    public boolean shouldDestroyEngineWithHost() {
        return getCachedEngineId() == null;
    }

    public void configureFlutterEngine(CachedEngine engine) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        flutterEngine = id != null ? EngineCache.getInstance().engines.get(id) : null;
        if (flutterEngine == null) flutterEngine = new CachedEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldDestroyEngineWithHost()) flutterEngine.destroy();
    }
}
