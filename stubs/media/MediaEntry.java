/* Stand-in for media3's MediaItem as the stand-in engine plays it: what the engine finds once prepared. */
package media;

public final class MediaEntry {
    public final FrameSize frameSize;
    public final TrackFormat trackFormat;
    public final long durationMs;

    public MediaEntry(FrameSize frameSize, TrackFormat trackFormat, long durationMs) {
        this.frameSize = frameSize;
        this.trackFormat = trackFormat;
        this.durationMs = durationMs;
    }
}
