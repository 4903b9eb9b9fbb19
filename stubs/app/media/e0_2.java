/* Stand-in for media3's MediaPeriod.Callback. */
package app.media;

public interface e0_2 {
    /** A continue-loading request from the source. */
    void g(s1_2 source);

    /** The period finished preparing. */
    void i(f0_2 mediaPeriod);
}
