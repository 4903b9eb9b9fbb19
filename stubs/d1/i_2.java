/* Stand-in for media3's track info of the default track selector: one track of a group. */
package d1;

public final class i_2 {
    public final int rendererIndex;
    public final d0.u0_2 trackGroup;
    public final int trackIndex;
    public final l_2 parameters;
    public final int formatSupport;

    public i_2(int rendererIndex, d0.u0_2 trackGroup, int trackIndex, l_2 parameters, int formatSupport) {
        this.rendererIndex = rendererIndex;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.parameters = parameters;
        this.formatSupport = formatSupport;
    }
}
