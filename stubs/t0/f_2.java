/* Stand-in for a media3 video-frame lock: a is the monitor, b runs while it is held. */
package t0;

public abstract class f_2 {
    public final Object a = new Object();

    public abstract void b();
}
