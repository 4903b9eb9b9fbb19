/* Stand-in for media3's ExoPlayer interface, as the video player plugin drives it. */
package engine;

import android.view.Surface;

import media.MediaEntry;
import playercore.PlayerEventListener;

public interface PlayerApi {
    void setMediaItem(MediaEntry mediaEntry);

    void addListener(PlayerEventListener listener);

    void prepare();

    void setSurface(Surface surface);

    void release();
}
