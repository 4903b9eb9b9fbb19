/* Stand-in for media3's decoder counters: the counts read. */
package k0;

public final class c_2 {
    /** Rendered output buffers. */
    public int e;
    /** Dropped buffers. */
    public int g;
}
