/* Stand-in for Kotlin's Pair: two values, the key and value of a map entry. */
package tuples;

public final class MapEntry {
    public final Object first;
    public final Object second;

    public MapEntry(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
