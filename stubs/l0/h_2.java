/* Stand-in for media3's media metrics listener: the fields written. */
package l0;

public final class h_2 {
    public d0.j0_2 o;
    public int w;
    public int y;
    public int z;
}
