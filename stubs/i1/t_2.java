/* Stand-in for media3's FLAC stream metadata: the fields read. */
package i1;

public final class t_2 {
    /** Sample rate. */
    public final int e;
    /** Total samples. */
    public final long j;

    public t_2(int sampleRate, long totalSamples) {
        e = sampleRate;
        j = totalSamples;
    }
}
