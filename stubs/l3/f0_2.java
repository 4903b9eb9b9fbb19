/* Stand-in for Guava's ImmutableList.Builder: b adds, f builds. */
package l3;

import java.util.ArrayList;

public final class f0_2 {
    private final ArrayList<Object> items;

    public f0_2(int capacity) {
        items = new ArrayList<>(capacity);
    }

    public f0_2 b(Object item) {
        items.add(item);
        return this;
    }

    public y0_2 f() {
        return new y0_2<>(items.toArray());
    }
}
