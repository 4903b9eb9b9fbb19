/* Stand-in for media3's Format: the video track's rotation in degrees. */
package media;

public final class TrackFormat {
    public final int rotation;

    public TrackFormat(int rotation) {
        this.rotation = rotation;
    }
}
