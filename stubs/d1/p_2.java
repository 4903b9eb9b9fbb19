/* Stand-in for media3's track-info factory of the default track selector. */
package d1;

public interface p_2 {
    com.google.common.collect.ImmutableList b(int rendererIndex, d0.u0_2 trackGroup, int[] formatSupport);
}
