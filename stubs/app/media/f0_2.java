/* Stand-in for media3's MediaPeriod: the calls a wrapping period passes on. */
package app.media;

import java.io.IOException;

public interface f0_2 extends s1_2 {
    /** prepare */
    void w(e0_2 callback, long positionUs);

    /** maybeThrowPrepareError */
    void p() throws IOException;

    /** getTrackGroups */
    z1_2 m();

    /** selectTracks: returns the position the tracks were enabled at. */
    long k(d1.u[] selections, boolean[] mayRetainStreamFlags, q1_2[] streams, boolean[] streamResetFlags,
            long positionUs);

    /** readDiscontinuity: -9223372036854775807 when none. */
    long j();

    /** getBufferedPositionUs: Long.MIN_VALUE when fully buffered. */
    long f();

    /** seekToUs */
    long q(long positionUs);

    /** getAdjustedSeekPositionUs */
    long b(long positionUs, k0.m1 seekParameters);

    /** getNextLoadPositionUs: Long.MIN_VALUE when loading has finished. */
    long o();

    /** continueLoading */
    boolean t(k0.n0_2 loadingInfo);

    /** isLoading */
    boolean c();

    /** discardBuffer */
    void r(long positionUs);

    /** reevaluateBuffer */
    void v(long positionUs);
}
