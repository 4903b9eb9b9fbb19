/* Stand-in for the Flutter loader's application info: where the Dart bundle lies. */
package loader;

public class AppBundleInfo {
    public final String bundlePath;

    public AppBundleInfo(String bundlePath) {
        this.bundlePath = bundlePath;
    }
}
