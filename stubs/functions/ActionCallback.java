/* Stand-in for Kotlin's Function0: a no-argument action with a result. */
package functions;

public interface ActionCallback {
    Object call();
}
