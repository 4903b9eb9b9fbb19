/* Stand-in for media3's RtspClient.PlaybackEventListener: PLAY was answered. */
package w0;

import java.util.List;

public interface PlaybackListener {
    void e(long startPositionUs, List trackTimings);
}
