/* Stand-in for Guava's RegularImmutableList; n is the empty list. */
package l3;

public final class y0_2<E> extends i0_2<E> {
    public static final y0_2 n = new y0_2<>(new Object[0]);

    y0_2(Object[] items) {
        super(items);
    }
}
