/* Stand-in for Guava's RegularImmutableMap.create: n keys and values, alternating in the array. */
package l3;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class d1_2 {
    private d1_2() {
    }

    public static Map b(int n, Object[] keysAndValues, Object builder) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) map.put(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        return Collections.unmodifiableMap(map);
    }
}
