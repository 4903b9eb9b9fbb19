/* Stand-in for media3's SessionDescription: the values of an SDP body by line type ("v", "s", "m", "a" ...). */
package w0;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class f0_2 {
    private static final Pattern LINE = Pattern.compile("([a-z])=\\s?(.+)");
    public final Map<String, List<String>> fields = new LinkedHashMap<>();

    public static f0_2 a(String body) throws d0.i0_2 {
        f0_2 description = new f0_2();
        for (String line : body.split("\\r?\\n")) {
            if (line.isEmpty()) continue;
            Matcher matcher = LINE.matcher(line);
            if (!matcher.matches()) throw d0.i0_2.b("Malformed SDP line: " + line, null);
            description.fields.computeIfAbsent(matcher.group(1), k -> new ArrayList<>()).add(matcher.group(2));
        }
        return description;
    }
}
