/* Stand-in for media3's PlaybackException. */
package d0;

public class j0_2 extends Exception {
}
