/* Stand-in for media3's cues with timing. */
package f2;

import java.util.List;

public final class a_2 {
    public final List<cues.Cue> a;
    public final long b;
    public final long c;
    public final long d;

    public a_2(List<cues.Cue> cues, long startTimeUs, long durationUs) {
        a = cues;
        b = startTimeUs;
        c = durationUs;
        d = startTimeUs + durationUs;
    }
}
