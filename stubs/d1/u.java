/* Stand-in for media3's ExoTrackSelection: k is the selected format. */
package d1;

public interface u {
    d0.p_2 k();
}
