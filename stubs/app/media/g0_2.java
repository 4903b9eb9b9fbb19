/* Stand-in for media3's MediaSource.Factory. */
package app.media;

public interface g0_2 {
    a_2 b(d0.a0_2 mediaItem);
}
