/* Stand-in for Kotlin's array helpers. */
package collections;

import functions.ResultListener;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Kotlin's joinToString: each byte through the transform, joined by the separator. */
    public static String joinToString(byte[] array, String separator, ResultListener transform, int defaultMask) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) out.append(separator);
            out.append(transform.accept(array[i]));
        }
        return out.toString();
    }

    /**
     * Index of the first element above value in a sorted array (array.length when none); with
     * inclusive, an equal value's last index instead.
     */
    public static int binarySearchCeil(long[] array, long value, boolean inclusive) {
        int index = java.util.Arrays.binarySearch(array, value);
        if (index < 0) return ~index;
        while (++index < array.length && array[index] == value) { }
        return inclusive ? index - 1 : index;
    }
}
