/* Stand-in for Kotlin's Ref.ObjectRef: a mutable slot shared between lambdas. */
package runtime;

public final class ObjectHolder {
    public volatile Object value;
}
