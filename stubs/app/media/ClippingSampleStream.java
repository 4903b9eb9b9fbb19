/*
 * Stand-in for media3's ClippingSampleStream: wraps a period's stream (childStream); sentEos marks
 * end of stream sent. Its reads go straight to the wrapped stream.
 */
package app.media;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.SampleStream;
import java.io.IOException;

public final class ClippingSampleStream implements SampleStream {
    public final SampleStream childStream;
    public boolean sentEos;

    public ClippingSampleStream(ClippingMediaPeriod period, SampleStream stream) {
        this.childStream = stream;
    }

    @Override
    public boolean isReady() {
        return childStream.isReady();
    }

    @Override
    public void maybeThrowError() throws IOException {
        childStream.maybeThrowError();
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        return childStream.readData(formatHolder, buffer, readFlags);
    }

    @Override
    public int skipData(long positionUs) {
        return childStream.skipData(positionUs);
    }
}
