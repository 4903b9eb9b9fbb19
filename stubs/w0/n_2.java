/* Stand-in for media3's RtspHeaders: header values under their standard names. */
package w0;

import com.google.common.collect.ImmutableListMultimap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class n_2 {
    private static final List<String> NAMES = Arrays.asList("Accept", "Authorization", "CSeq", "Location",
            "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate");
    public final ImmutableListMultimap<String, String> a;

    public n_2(h4.p_2 builder) {
        ImmutableListMultimap.Builder<String, String> headers = ImmutableListMultimap.builder();
        for (Map.Entry<String, List<String>> header : builder.headers.entrySet()) {
            headers.putAll(header.getKey(), header.getValue());
        }
        a = headers.build();
    }

    /** The first value of a header, or null. */
    public String b(String name) {
        List<String> values = a.get(a(name));
        return values.isEmpty() ? null : values.get(0);
    }

    /** The standard spelling of a header name, whatever its case; other names stay as given. */
    public static String a(String name) {
        for (String standard : NAMES) if (standard.equalsIgnoreCase(name)) return standard;
        return name;
    }
}
