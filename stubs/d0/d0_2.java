/* Stand-in for media3's MediaMetadata. */
package d0;

public final class d0_2 {
}
