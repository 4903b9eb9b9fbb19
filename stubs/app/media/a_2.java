/* Stand-in for media3's BaseMediaSource. */
package app.media;

public abstract class a_2 {
}
