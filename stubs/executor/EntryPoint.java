/* Stand-in for the Flutter engine's Dart entry point: a bundle path and a function name. */
package executor;

public class EntryPoint {
    public final String bundlePath;
    public final String function;

    public EntryPoint(String bundlePath, String function) {
        this.bundlePath = bundlePath;
        this.function = function;
    }
}
