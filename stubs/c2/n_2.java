/* Stand-in for media3's fragmented MP4 extractor: its caption track outputs. */
package c2;

public final class n_2 {
    public final i1.b_2.Output[] L;

    public n_2(i1.b_2.Output[] ceaOutputs) {
        L = ceaOutputs;
    }
}
