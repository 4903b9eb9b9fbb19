/*
 * Stand-in for the FlutterLoader. Its start loads the app's native library (the native core
 * stand-in, stubs/native), once per class loader, from a copy of the file that the system property
 * tariq.native names (the JVM binds a library file to one class loader only), else by its name
 * "tariq"; completing it fills in the application info that findAppBundlePath reads.
 */
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.util.Log;

public class FlutterLoader {
    private static boolean nativeLoaded;
    private FlutterApplicationInfo flutterApplicationInfo;

    public void startInitialization(Context context) {
        synchronized (FlutterLoader.class) {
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
            Log.w("FlutterLoader", "native core not loaded: " + e.getMessage());
        }
    }

    public void ensureInitializationComplete(Context context, String[] args) {
        if (flutterApplicationInfo == null) flutterApplicationInfo = new FlutterApplicationInfo("flutter_assets");
    }

    public String findAppBundlePath() {
        return flutterApplicationInfo.flutterAssetsDir;
    }
}
