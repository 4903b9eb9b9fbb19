/* Stand-in for media3's SeekParameters: tolerances before (a) and after (b) a seek position. */
package k0;

public final class m1 {
    public final long a;
    public final long b;

    public m1(long toleranceBeforeUs, long toleranceAfterUs) {
        a = toleranceBeforeUs;
        b = toleranceAfterUs;
    }
}
