/* Stand-in for media3's RtspUdpUnsupportedTransportException: the server refused a UDP transport. */
package w0;

public final class t_2 extends app.media.u0_2 {
    public t_2(String message) {
        super(message);
    }
}
