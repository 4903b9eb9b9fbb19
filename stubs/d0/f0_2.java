/* Stand-in for media3's PlaybackParameters. */
package d0;

public final class f0_2 {
}
