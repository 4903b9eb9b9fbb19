/* Stand-in for a media3 video renderer: y makes the value that M holds from a frame and G. */
package t0;

import java.util.concurrent.atomic.AtomicReference;

public abstract class r_2 {
    public final AtomicReference<Object> M = new AtomicReference<>();
    public Object G;

    public abstract Object y(b1.c_2 frame, Object g, int flags);
}
