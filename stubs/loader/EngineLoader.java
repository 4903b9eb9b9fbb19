/*
 * Stand-in for the Flutter loader. Its start loads the app's native library (the native core
 * stand-in, stubs/native), once per class loader, from a copy of the file that the system property
 * tariq.native names (the JVM binds a library file to one class loader only), else by its name
 * "tariq"; finishing it fills in the bundle info.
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
            if (path != null) {
                java.io.File copy = java.io.File.createTempFile("libtariq", ".so");
                copy.deleteOnExit();
                java.nio.file.Files.copy(java.nio.file.Paths.get(path), copy.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getPath());
            } else {
                System.loadLibrary("tariq");
            }
        } catch (java.io.IOException | UnsatisfiedLinkError e) {
            Log.w("EngineLoader", "native core not loaded: " + e.getMessage());
        }
    }

    public void finishInitialization(Context context, String[] args) {
        if (appInfo == null) appInfo = new AppBundleInfo("flutter_assets");
    }
}
