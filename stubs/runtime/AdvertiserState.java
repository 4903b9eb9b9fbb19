/* Stand-in for Kotlin's Ref.BooleanRef: a mutable flag shared between callbacks. */
package runtime;

public final class AdvertiserState {
    public volatile boolean done;
}
