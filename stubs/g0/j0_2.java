/* Stand-in for media3's Util: k constrains a value to [min, max]; M turns ms into us. */
package g0;

import androidx.media3.common.C;

public final class j0_2 {
    private j0_2() {
    }

    public static long k(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /** msToUs: the unset time and Long.MIN_VALUE stay as they are. */
    public static long M(long timeMs) {
        return timeMs == C.TIME_UNSET || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000;
    }
}
