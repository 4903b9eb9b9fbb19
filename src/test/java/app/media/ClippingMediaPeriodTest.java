package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClippingMediaPeriodTest {
    static final long UNSET = -9223372036854775807L;

    /** The wrapped period: answers with whatever the test sets. */
    static class Inner implements f0_2 {
        long enable, discontinuity = UNSET, seek, buffered, nextLoad;
        q1_2 stream = new q1_2() {};

        public void w(e0_2 callback, long positionUs) {}
        public void p() {}
        public z1_2 m() { return null; }
        public long k(d1.u[] s, boolean[] m, q1_2[] streams, boolean[] r, long positionUs) {
            streams[0] = stream;
            return enable;
        }
        public long j() { return discontinuity; }
        public long f() { return buffered; }
        public long q(long positionUs) { return seek; }
        public long b(long positionUs, k0.m1 seekParameters) { return positionUs; }
        public long o() { return nextLoad; }
        public boolean t(k0.n0_2 loadingInfo) { return false; }
        public boolean c() { return false; }
        public void r(long positionUs) {}
        public void v(long positionUs) {}
    }

    static d1.u[] select(String mimeType) {
        return new d1.u[] {null, () -> new d0.p_2(mimeType, null)};
    }

    static long enable(ClippingMediaPeriod period, long positionUs, String mimeType) {
        return period.k(select(mimeType), new boolean[2], new q1_2[2], new boolean[2], positionUs);
    }

    @Test
    public void enableAndDiscontinuityStayInTheWindowAndTheInitialOneIsReportedOnce() {
        Inner inner = new Inner();
        ClippingMediaPeriod period = new ClippingMediaPeriod(inner, true, 2_000_000, 8_000_000);
        inner.enable = 3_000_000;
        q1_2[] streams = new q1_2[2];
        assertEquals(5_000_000, period.k(select("video/avc"), new boolean[2], streams, new boolean[2], 5_000_000));
        assertSame(inner.stream, ((e_2) streams[0]).j);
        // enabled before the requested position: the initial discontinuity moves there and is read once
        assertEquals(5_000_000, period.j());
        assertEquals(UNSET, period.j());
        inner.discontinuity = 1_000_000;
        assertEquals(2_000_000, period.j());
        assertEquals(UNSET, period.j());
        inner.discontinuity = 9_000_000;
        assertEquals(8_000_000, period.j());
        assertEquals(8_000_000, enable(period, 9_000_000, "video/avc"));
        assertFalse(period.hasPendingInitialDiscontinuity());

        // kept past zero only for a format whose samples are not all key frames
        inner.enable = 1_000_000;
        ClippingMediaPeriod audio = new ClippingMediaPeriod(inner, true, 0, Long.MIN_VALUE);
        enable(audio, 1_000_000, "audio/mpeg");
        assertFalse(audio.hasPendingInitialDiscontinuity());
        ClippingMediaPeriod video = new ClippingMediaPeriod(inner, true, 0, Long.MIN_VALUE);
        enable(video, 1_000_000, "video/avc");
        assertTrue(video.hasPendingInitialDiscontinuity());
        inner.enable = 0;
        ClippingMediaPeriod atZero = new ClippingMediaPeriod(inner, true, 0, Long.MIN_VALUE);
        enable(atZero, 0, "video/avc");
        assertFalse(atZero.hasPendingInitialDiscontinuity());
        assertFalse(new ClippingMediaPeriod(inner, false, 0, 0).hasPendingInitialDiscontinuity());
    }

    @Test
    public void seekBufferedAndNextLoadPositionsAreBoundedByTheWindow() {
        Inner inner = new Inner();
        ClippingMediaPeriod period = new ClippingMediaPeriod(inner, true, 2_000_000, 8_000_000);
        inner.seek = 1_000_000;
        assertEquals(2_000_000, period.q(1_000_000));
        assertFalse(period.hasPendingInitialDiscontinuity());
        inner.seek = 9_000_000;
        assertEquals(8_000_000, period.q(9_000_000));
        assertEquals(9_000_000, new ClippingMediaPeriod(inner, false, 0, Long.MIN_VALUE).q(9_000_000));
        // after a seek, a discontinuity to the last reported position is a new one
        inner.discontinuity = 3_000_000;
        assertEquals(3_000_000, period.j());
        period.q(3_000_000);
        assertEquals(3_000_000, period.j());

        inner.buffered = 7_000_000;
        inner.nextLoad = 7_000_000;
        assertEquals(7_000_000, period.f());
        assertEquals(7_000_000, period.o());
        inner.buffered = 8_000_000;
        inner.nextLoad = 8_000_000;
        assertEquals(Long.MIN_VALUE, period.f());
        assertEquals(Long.MIN_VALUE, period.o());
        inner.buffered = 9_000_000;
        assertEquals(9_000_000, new ClippingMediaPeriod(inner, false, 0, Long.MIN_VALUE).f());
    }
}
