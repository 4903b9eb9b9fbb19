/* Stand-in for Guava's Joiner. */
package h0;

import java.util.List;
import java.util.stream.Collectors;

public final class a_2 {
    private final String separator;

    public a_2(String separator) {
        this.separator = separator;
    }

    public String b(List<?> parts) {
        return parts.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }
}
