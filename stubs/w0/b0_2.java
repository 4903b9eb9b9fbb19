/* Stand-in for media3's RtspSessionTiming: the start (a) in ms of an npt Range. */
package w0;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class b0_2 {
    private static final Pattern RANGE = Pattern.compile("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?");
    /** From the start, with no known end. */
    public static final b0_2 c = new b0_2(0);
    public final long a;

    private b0_2(long startTimeMs) {
        a = startTimeMs;
    }

    public static b0_2 a(String range) throws d0.i0_2 {
        Matcher matcher = RANGE.matcher(range);
        if (!matcher.matches()) throw d0.i0_2.b(range, null);
        String start = matcher.group(1);
        return new b0_2(start.equals("now") ? 0 : (long) (Float.parseFloat(start) * 1000));
    }
}
