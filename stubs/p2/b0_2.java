/* Stand-in for media3's SEI reader: its caption track outputs. */
package p2;

public final class b0_2 {
    public final i1.b_2.Output[] c;

    public b0_2(i1.b_2.Output[] outputs) {
        c = outputs;
    }
}
