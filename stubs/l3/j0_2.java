/* Stand-in for Guava's ImmutableListMultimap: values by key, in the order added. */
package l3;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class j0_2 {
    public final k0_2 m;

    public j0_2(Map<String, List<String>> map) {
        m = new k0_2(new LinkedHashMap<>(map));
    }

    /** get: the key's values, empty when it has none. */
    public i0_2 g(Object key) {
        List<String> values = m.map.get(key);
        return values == null ? y0_2.n : i0_2.j(values);
    }
}
