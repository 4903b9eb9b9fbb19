/* Stand-in for media3's RtspHeaders: header values under their standard names. */
package w0;

import java.util.Arrays;
import java.util.List;

public final class n_2 {
    private static final List<String> NAMES = Arrays.asList("Accept", "Authorization", "CSeq", "Location",
            "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate");
    public final l3.j0_2 a;

    public n_2(h4.p_2 builder) {
        a = new l3.j0_2(builder.headers);
    }

    /** The first value of a header, or null. */
    public String b(String name) {
        l3.i0_2 values = a.g(a(name));
        return values.isEmpty() ? null : (String) values.get(0);
    }

    /** The standard spelling of a header name, whatever its case; other names stay as given. */
    public static String a(String name) {
        for (String standard : NAMES) if (standard.equalsIgnoreCase(name)) return standard;
        return name;
    }
}
