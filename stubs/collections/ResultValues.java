/* Stand-in for Kotlin's EmptyList: the one empty, read-only list. */
package collections;

import java.util.AbstractList;

public final class ResultValues extends AbstractList {
    public static final ResultValues EMPTY = new ResultValues();

    private ResultValues() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
