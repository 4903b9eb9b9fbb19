/* Stand-in for the video player plugin's "initialized" event. */
package playercore;

public final class VideoInfoEvent {
    public final long duration;
    public final int width;
    public final int height;
    public final int rotationCorrection;

    public VideoInfoEvent(long duration, int width, int height, int rotationCorrection) {
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.rotationCorrection = rotationCorrection;
    }
}
