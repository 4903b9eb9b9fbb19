/* Bounds for the waits on platform callbacks. */
package util;

public final class Timeouts {
    /** No wait on a platform callback lasts longer than this. */
    public static final long MAX_MS = 30_000;

    private Timeouts() {
    }

    /** The wait to use for a requested one: negative becomes 0, and longer than MAX_MS is cut to it. */
    public static long clamp(long ms) {
        return Math.max(0, Math.min(ms, MAX_MS));
    }
}
