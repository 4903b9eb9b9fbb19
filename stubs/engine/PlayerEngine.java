/*
 * Stand-in for media3's ExoPlayer implementation: prepare takes the frame size, track format and
 * duration from the media item and tells its listeners it is ready.
 */
package engine;

import androidx.media3.common.C;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import media.FrameSize;
import media.MediaEntry;
import media.TrackFormat;
import playercore.PlayerEventListener;

public final class PlayerEngine implements PlayerApi {
    private final Looper looper = Looper.myLooper();
    private final List<PlayerEventListener> listeners = new ArrayList<>();
    private MediaEntry mediaEntry;
    public FrameSize frameSize = new FrameSize(0, 0);
    public TrackFormat trackFormat;
    public Surface surface;
    public boolean released;

    /** Throws when called from a thread other than the one that made the player. */
    public void verifyAccess() {
        if (Looper.myLooper() != looper) throw new IllegalStateException("Player is accessed on the wrong thread");
    }

    public long getDuration() {
        return mediaEntry == null ? C.TIME_UNSET : mediaEntry.durationMs;
    }

    @Override
    public void setMediaItem(MediaEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
    }

    @Override
    public void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare() {
        frameSize = mediaEntry.frameSize;
        trackFormat = mediaEntry.trackFormat;
        for (PlayerEventListener listener : listeners) listener.onPlaybackStateChanged(3);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
    }
}
