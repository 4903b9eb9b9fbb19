/* Stand-in for the Flutter engine's runtime handle; the app only keeps a slot for one. */
package bootstrap;

public class RuntimeHandle {
}
