/* Stand-in for media3's subtitle extractor: keeps samples and writes those due to its output. */
package f2;

import androidx.media3.common.C;
import java.util.ArrayList;
import java.util.List;

public final class h_2 {
    public final List<g_2> c = new ArrayList<>();
    /** Seek time; C.TIME_UNSET when unset. */
    public long j = C.TIME_UNSET;
    public final i1.b_2.Output output;

    public h_2(i1.b_2.Output output) {
        this.output = output;
    }

    public void f(g_2 sample) {
        output.sample(sample.a, sample.b);
    }
}
