/* Stand-in for Guava's ImmutableList: a fixed list over a copied array. */
package l3;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;

public class i0_2<E> extends AbstractList<E> {
    final Object[] items;

    i0_2(Object[] items) {
        this.items = items;
    }

    /** builder() */
    public static f0_2 i() {
        return new f0_2(4);
    }

    /** copyOf(collection) */
    public static <E> i0_2<E> j(Collection<? extends E> collection) {
        return new y0_2<>(collection.toArray());
    }

    /** iterator */
    public Iterator<E> g_4() {
        return iterator();
    }

    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
