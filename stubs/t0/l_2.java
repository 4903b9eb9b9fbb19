/* Stand-in for a media3 video-frame part whose f updates it. */
package t0;

public interface l_2 {
    void f();
}
