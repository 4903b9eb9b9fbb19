/* Stand-in for Kotlin's map builders. */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.MapEntry;

public final class MapUtils {
    private MapUtils() {
    }

    /** A map of the pairs in their order; a later pair replaces an earlier one of the same key. */
    public static Map mapOf(MapEntry... entries) {
        Map map = new LinkedHashMap(entries.length * 2);
        for (MapEntry entry : entries) map.put(entry.first, entry.second);
        return map;
    }

    /** The value of the map's first entry, the default of a table listed default first. */
    public static Object defaultValue(Map map) {
        return map.values().iterator().next();
    }
}
