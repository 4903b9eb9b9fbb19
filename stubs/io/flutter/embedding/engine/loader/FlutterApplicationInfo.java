/* Stand-in for the Flutter loader's FlutterApplicationInfo: where the Dart bundle lies. */
package io.flutter.embedding.engine.loader;

public class FlutterApplicationInfo {
    public final String flutterAssetsDir;

    public FlutterApplicationInfo(String flutterAssetsDir) {
        this.flutterAssetsDir = flutterAssetsDir;
    }
}
