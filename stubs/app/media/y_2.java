/* Stand-in for media3's load event info. */
package app.media;

public final class y_2 {
}
