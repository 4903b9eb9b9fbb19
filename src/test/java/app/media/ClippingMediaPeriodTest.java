package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.FixedTrackSelection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClippingMediaPeriodTest {
    static final long UNSET = C.TIME_UNSET;

    /** The wrapped period: answers with whatever the test sets. */
    static class Inner implements MediaPeriod {
        long enable, discontinuity = UNSET, seek, buffered, nextLoad;
        SampleStream stream = new SampleStream() {
            public boolean isReady() { return false; }
            public void maybeThrowError() {}
            public int readData(FormatHolder f, DecoderInputBuffer b, int flags) { return C.RESULT_NOTHING_READ; }
            public int skipData(long positionUs) { return 0; }
        };

        public void prepare(MediaPeriod.Callback callback, long positionUs) {}
        public void maybeThrowPrepareError() {}
        public TrackGroupArray getTrackGroups() { return null; }
        public long selectTracks(ExoTrackSelection[] s, boolean[] m, SampleStream[] streams, boolean[] r,
                long positionUs) {
            streams[0] = stream;
            return enable;
        }
        public long readDiscontinuity() { return discontinuity; }
        public long getBufferedPositionUs() { return buffered; }
        public long seekToUs(long positionUs) { return seek; }
        public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) { return positionUs; }
        public long getNextLoadPositionUs() { return nextLoad; }
        public boolean continueLoading(LoadingInfo loadingInfo) { return false; }
        public boolean isLoading() { return false; }
        public void discardBuffer(long positionUs, boolean toKeyframe) {}
        public void reevaluateBuffer(long positionUs) {}
    }

    static ExoTrackSelection[] select(String mimeType) {
        Format format = new Format.Builder().setSampleMimeType(mimeType).build();
        return new ExoTrackSelection[] {null, new FixedTrackSelection(new TrackGroup(format), 0)};
    }

    static long enable(ClippingMediaPeriod period, long positionUs, String mimeType) {
        return period.selectTracks(select(mimeType), new boolean[2], new SampleStream[2], new boolean[2], positionUs);
    }

    @Test
    public void enableAndDiscontinuityStayInTheWindowAndTheInitialOneIsReportedOnce() {
        Inner inner = new Inner();
        ClippingMediaPeriod period = new ClippingMediaPeriod(inner, true, 2_000_000, 8_000_000);
        inner.enable = 3_000_000;
        SampleStream[] streams = new SampleStream[2];
        assertEquals(5_000_000, period.selectTracks(select("video/avc"), new boolean[2], streams, new boolean[2], 5_000_000));
        assertSame(inner.stream, ((ClippingSampleStream) streams[0]).childStream);
        // enabled before the requested position: the initial discontinuity moves there and is read once
        assertEquals(5_000_000, period.readDiscontinuity());
        assertEquals(UNSET, period.readDiscontinuity());
        inner.discontinuity = 1_000_000;
        assertEquals(2_000_000, period.readDiscontinuity());
        assertEquals(UNSET, period.readDiscontinuity());
        inner.discontinuity = 9_000_000;
        assertEquals(8_000_000, period.readDiscontinuity());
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
        assertEquals(2_000_000, period.seekToUs(1_000_000));
        assertFalse(period.hasPendingInitialDiscontinuity());
        inner.seek = 9_000_000;
        assertEquals(8_000_000, period.seekToUs(9_000_000));
        assertEquals(9_000_000, new ClippingMediaPeriod(inner, false, 0, Long.MIN_VALUE).seekToUs(9_000_000));
        // after a seek, a discontinuity to the last reported position is a new one
        inner.discontinuity = 3_000_000;
        assertEquals(3_000_000, period.readDiscontinuity());
        period.seekToUs(3_000_000);
        assertEquals(3_000_000, period.readDiscontinuity());

        inner.buffered = 7_000_000;
        inner.nextLoad = 7_000_000;
        assertEquals(7_000_000, period.getBufferedPositionUs());
        assertEquals(7_000_000, period.getNextLoadPositionUs());
        inner.buffered = 8_000_000;
        inner.nextLoad = 8_000_000;
        assertEquals(Long.MIN_VALUE, period.getBufferedPositionUs());
        assertEquals(Long.MIN_VALUE, period.getNextLoadPositionUs());
        inner.buffered = 9_000_000;
        assertEquals(9_000_000, new ClippingMediaPeriod(inner, false, 0, Long.MIN_VALUE).getBufferedPositionUs());
    }
}
