/* Stand-in for media3's CEA caption helper: hands the caption payloads of SEI messages to track outputs. */
package i1;

import java.util.Arrays;

public final class b_2 {
    private b_2() {
    }

    /** A track output: receives one sample's bytes at a time. */
    public interface Output {
        void sample(long timeUs, byte[] data);
    }

    /** Walks the SEI messages left in the buffer; each user-data payload (type 4) goes to g. */
    public static void f(long timeUs, g0.u buffer, Output[] outputs) {
        while (buffer.c - buffer.b > 1) {
            int type = size(buffer);
            int length = size(buffer);
            int next = Math.min(buffer.b + length, buffer.c);
            if (type == 4) {
                g0.u payload = new g0.u(Arrays.copyOfRange(buffer.a, buffer.b, next));
                g(timeUs, payload, outputs);
            }
            buffer.b = next;
        }
    }

    /** Hands the remaining caption bytes to every output at the time given. */
    public static void g(long timeUs, g0.u buffer, Output[] outputs) {
        byte[] data = Arrays.copyOfRange(buffer.a, buffer.b, buffer.c);
        buffer.b = buffer.c;
        for (Output output : outputs) output.sample(timeUs, data);
    }

    private static int size(g0.u buffer) {
        int value = 0;
        int b;
        do {
            b = buffer.a[buffer.b++] & 0xFF;
            value += b;
        } while (b == 0xFF && buffer.b < buffer.c);
        return value;
    }
}
