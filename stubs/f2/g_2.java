/* Stand-in for media3's subtitle extractor sample: a start time and the encoded cues. */
package f2;

public final class g_2 {
    public final long a;
    public final byte[] b;

    public g_2(long timeUs, byte[] data) {
        a = timeUs;
        b = data;
    }
}
