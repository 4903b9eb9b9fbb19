/* Stand-in for Guava's ImmutableMap, as far as its keys are read. */
package l3;

import java.util.List;
import java.util.Map;

public final class k0_2 {
    public final Map<String, List<String>> map;

    k0_2(Map<String, List<String>> map) {
        this.map = map;
    }

    public i0_2<String> keySet() {
        return i0_2.j(map.keySet());
    }
}
