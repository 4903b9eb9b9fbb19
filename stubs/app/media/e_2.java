/* Stand-in for media3's ClippingSampleStream: wraps a period's stream (j); k marks end of stream sent. */
package app.media;

public final class e_2 implements q1_2 {
    public final q1_2 j;
    public boolean k;

    public e_2(ClippingMediaPeriod period, q1_2 stream) {
        this.j = stream;
    }
}
