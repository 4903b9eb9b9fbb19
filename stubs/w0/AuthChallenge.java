/* Stand-in for media3's RtspAuthenticationInfo: a server's challenge (a: 1 Basic, 2 Digest) and its answer. */
package w0;

import android.net.Uri;
import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AuthChallenge {
    public final int a;
    public final String realm;
    public final String nonce;
    public final String opaque;

    public AuthChallenge(int scheme, String realm, String nonce, String opaque) {
        this.a = scheme;
        this.realm = realm;
        this.nonce = nonce;
        this.opaque = opaque;
    }

    /** The Authorization header value for a request with these credentials. */
    public String authorization(o0.t_2 user, Uri uri, int method) {
        if (a == 1) {
            return "Basic " + Base64.encodeToString((user.a + ":" + user.b).getBytes(StandardCharsets.UTF_8),
                    Base64.NO_WRAP);
        }
        String ha1 = md5(user.a + ":" + realm + ":" + user.b);
        String ha2 = md5(z.g(method) + ":" + uri);
        String value = String.format("Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\"",
                user.a, realm, nonce, uri, md5(ha1 + ":" + nonce + ":" + ha2));
        return opaque.isEmpty() ? value : value + ", opaque=\"" + opaque + "\"";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
