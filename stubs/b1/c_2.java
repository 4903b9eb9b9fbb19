/* Stand-in for a media3 video frame handed to a renderer. */
package b1;

public final class c_2 {
}
