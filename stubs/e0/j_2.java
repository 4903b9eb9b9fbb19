/* Stand-in for Kotlin's standard helpers (stream copy, range clamping) and Guava's preconditions (h, v). */
package e0;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class j_2 {
    private j_2() {
    }

    /** Kotlin's InputStream.copyTo: copies all bytes through a buffer of the given size. */
    public static long B(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        for (int n; (n = in.read(buffer)) >= 0; total += n) out.write(buffer, 0, n);
        return total;
    }

    /** Kotlin's coerceIn. */
    public static int z(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /** checkArgument */
    public static void h(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    /** checkState */
    public static void v(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
