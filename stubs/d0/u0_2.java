/* Stand-in for media3's TrackGroup: the number of tracks read. */
package d0;

public final class u0_2 {
    public final int a;

    public u0_2(int length) {
        a = length;
    }
}
