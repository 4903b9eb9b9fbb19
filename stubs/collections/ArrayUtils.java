/* Stand-in for media3's Util: a binary search over sorted times. */
package collections;

public final class ArrayUtils {
    private ArrayUtils() {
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
