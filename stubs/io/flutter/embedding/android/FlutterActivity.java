/*
 * Stand-in for the Flutter embedding's FlutterActivity: it takes the cached engine that
 * getCachedEngineId names, else makes its own, hands it to configureFlutterEngine from onCreate,
 * and destroys it on destroy when shouldDestroyEngineWithHost says so. No view or Dart UI.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    public FlutterEngine flutterEngine;

    public String getCachedEngineId() {
        return null;
    }

    public boolean shouldDestroyEngineWithHost() {
        return getCachedEngineId() == null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getCachedEngineId();
        flutterEngine = id != null ? FlutterEngineCache.getInstance().get(id) : null;
        if (flutterEngine == null) flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldDestroyEngineWithHost()) flutterEngine.destroy();
    }
}
