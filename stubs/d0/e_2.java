/* Stand-in for media3's Player.Commands. */
package d0;

public final class e_2 {
}
