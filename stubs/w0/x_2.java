/* Stand-in for media3's RtspMessageChannel and its sender: writes messages to the server's stream (j). */
package w0;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.ble.callbacks.RtspTask;

public final class x_2 {
    public final OutputStream j;

    public x_2(OutputStream out) {
        j = out;
    }

    /** Sends a message given as lines, joined by CRLF; the write runs at once. */
    public void b(List<String> lines) {
        new RtspTask(this, String.join(z.h, lines).getBytes(StandardCharsets.UTF_8), lines).run();
    }
}
