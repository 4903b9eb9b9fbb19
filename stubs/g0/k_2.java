/* Stand-in for media3's listener-set event: one action applied to a listener. */
package g0;

public interface k_2 {
    void a(Object listener);
}
