/* Stand-in for media3's track info of the default track selector: one track of a group. */
package d1;

public final class i_2 {
    public i_2(int rendererIndex, d0.u0_2 trackGroup, int trackIndex, l_2 parameters, int formatSupport) {
    }
}
