/* Stand-in for media3's RtspClient.SessionInfoListener: the session could not be set up. */
package f1;

public interface b_2 {
    void f(String message, Throwable cause);
}
