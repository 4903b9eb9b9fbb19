/* Stand-in for media3's cue group. */
package f0;

public final class c_2 {
}
