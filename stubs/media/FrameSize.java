/* Stand-in for media3's VideoSize: the frame's width and height, 0 while unknown. */
package media;

public final class FrameSize {
    public final int width;
    public final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
