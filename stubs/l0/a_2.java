/* Stand-in for media3's analytics event time. */
package l0;

public final class a_2 {
}
