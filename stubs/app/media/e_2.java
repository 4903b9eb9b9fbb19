/*
 * Stand-in for media3's ClippingSampleStream: wraps a period's stream (j); k marks end of stream
 * sent. Its reads go straight to the wrapped stream.
 */
package app.media;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.SampleStream;
import java.io.IOException;

public final class e_2 implements SampleStream {
    public final SampleStream j;
    public boolean k;

    public e_2(ClippingMediaPeriod period, SampleStream stream) {
        this.j = stream;
    }

    @Override
    public boolean isReady() {
        return j.isReady();
    }

    @Override
    public void maybeThrowError() throws IOException {
        j.maybeThrowError();
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        return j.readData(formatHolder, buffer, readFlags);
    }

    @Override
    public int skipData(long positionUs) {
        return j.skipData(positionUs);
    }
}
