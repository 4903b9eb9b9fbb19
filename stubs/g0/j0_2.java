/* Stand-in for media3's Util: k constrains a value to [min, max]. */
package g0;

public final class j0_2 {
    private j0_2() {
    }

    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
