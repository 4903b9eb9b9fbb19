/* Stand-in for media3's RtspRequest: address, method code, headers and body. */
package w0;

import android.net.Uri;

public final class a0_2 {
    public final Uri a;
    public final int b;
    public final n_2 c;
    public final String d;

    public a0_2(Uri uri, int method, n_2 headers, String body) {
        a = uri;
        b = method;
        c = headers;
        d = body;
    }
}
