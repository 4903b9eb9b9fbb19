/* Stand-in for Kotlin's Function1: a one-argument function. */
package functions;

public interface ResultListener {
    Object accept(Object value);
}
