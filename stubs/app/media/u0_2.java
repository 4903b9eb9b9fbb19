/* Stand-in for media3's RtspMediaSource.RtspPlaybackException: an RTSP exchange that failed. */
package app.media;

import java.io.IOException;

public class u0_2 extends IOException {
    public u0_2(String message) {
        super(message);
    }

    public u0_2(Throwable cause) {
        super(cause);
    }
}
