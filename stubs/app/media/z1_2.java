/* Stand-in for media3's TrackGroupArray: the tracks a prepared period exposes. */
package app.media;

public final class z1_2 {
}
