/* Stand-in for media3's ParsableByteArray: bytes with a read position and a limit. */
package g0;

public final class u {
    public byte[] a;
    /** Read position. */
    public int b;
    /** Limit. */
    public int c;

    public u(byte[] data) {
        a = data;
        c = data.length;
    }
}
