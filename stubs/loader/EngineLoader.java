/*
 * Stand-in for the Flutter loader. Its start loads the app's native library (the native core
 * stand-in, stubs/native), once per process, from the path in the system property tariq.native,
 * else by its name "tariq"; finishing it fills in the bundle info.
 */
package loader;

import android.content.Context;
import android.util.Log;

public class EngineLoader {
    private static boolean nativeLoaded;
    public Object appInfo;

    public void startInitialization(Context context) {
        synchronized (EngineLoader.class) {
            if (nativeLoaded) return;
            nativeLoaded = true;
        }
        try {
            String path = System.getProperty("tariq.native");
            if (path != null) System.load(path);
            else System.loadLibrary("tariq");
        } catch (UnsatisfiedLinkError e) {
            Log.w("EngineLoader", "native core not loaded: " + e.getMessage());
        }
    }

    public void finishInitialization(Context context, String[] args) {
        if (appInfo == null) appInfo = new AppBundleInfo("flutter_assets");
    }
}
