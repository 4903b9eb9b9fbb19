/* Stand-in for media3's RtspAuthUserInfo: the credentials in an RTSP address. */
package o0;

public final class t_2 {
    public final String a;
    public final String b;

    public t_2(String username, String password) {
        a = username;
        b = password;
    }
}
