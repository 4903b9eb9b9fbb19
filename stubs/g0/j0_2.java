/* Stand-in for media3's Util: k constrains a value to [min, max]; M turns ms into us. */
package g0;

public final class j0_2 {
    private j0_2() {
    }

    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /** msToUs: the unset time and Long.MIN_VALUE stay as they are. */
    public static long M(long timeMs) {
        return timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000;
    }
}
