/* Stand-in for media3's RtspMessageUtil: the message patterns and the header parsers. */
package w0;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class z {
    /** A request line: method and address. */
    public static final Pattern a = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");
    /** A status line: code and reason. */
    public static final Pattern b = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");
    public static final String h = "\r\n";
    private static final List<String> METHODS = Arrays.asList("", "ANNOUNCE", "DESCRIBE", "GET_PARAMETER",
            "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN");
    private static final Pattern SESSION = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?");
    private static final Pattern CHALLENGE = Pattern.compile("(Basic|Digest) (.*)");
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private z() {
    }

    /** The name of a method code. */
    public static String g(int method) {
        return METHODS.get(method);
    }

    /** The code of a method name. */
    public static int a(String method) {
        int code = METHODS.indexOf(method);
        if (code <= 0) throw new IllegalArgumentException(method);
        return code;
    }

    /** The method codes a Public header lists; none when it is missing. */
    public static List<Integer> b(String publicHeader) {
        List<Integer> methods = new ArrayList<>();
        if (publicHeader != null) for (String name : publicHeader.split(",\\s?")) methods.add(a(name));
        return methods;
    }

    /** A Session header: its id, and its timeout in ms (60 s when not given). */
    public static i1.f0_2 c(String session) throws d0.i0_2 {
        Matcher matcher = SESSION.matcher(session);
        if (!matcher.matches()) throw d0.i0_2.b(session, null);
        String timeout = matcher.group(2);
        return new i1.f0_2(matcher.group(1), timeout == null ? 60_000 : Long.parseLong(timeout) * 1000);
    }

    /** The credentials given in an address as user:password, or null. */
    public static o0.t_2 d(Uri uri) {
        String userInfo = uri.getUserInfo();
        if (userInfo == null || !userInfo.contains(":")) return null;
        String[] parts = userInfo.split(":", 2);
        return new o0.t_2(parts[0], parts[1]);
    }

    /** A WWW-Authenticate challenge, Basic or Digest. */
    public static AuthChallenge e(String header) throws d0.i0_2 {
        Matcher matcher = CHALLENGE.matcher(header);
        if (!matcher.matches()) throw d0.i0_2.b("Invalid WWW-Authenticate header " + header, null);
        Map<String, String> parameters = new HashMap<>();
        for (Matcher p = PARAMETER.matcher(matcher.group(2)); p.find(); ) parameters.put(p.group(1), p.group(2));
        return new AuthChallenge(matcher.group(1).equals("Basic") ? 1 : 2, parameters.get("realm"),
                parameters.getOrDefault("nonce", ""), parameters.getOrDefault("opaque", ""));
    }
}
