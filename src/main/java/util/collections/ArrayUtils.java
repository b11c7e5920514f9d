/*
 * Static helpers for sorted primitive arrays: binary searches that report a miss as the bitwise
 * complement of the insertion point, size rounding for growing arrays, and shared empty arrays.
 */
package util.collections;

import java.util.Objects;

public abstract class ArrayUtils {
    // Returns the index of value, or ~insertionPoint when value is absent.
    public static final int binarySearchInt(int[] array, int size, int value) {
        Objects.requireNonNull(array, "array");
        // Only the first size elements are searched, and they must be sorted ascending.
        int hi = size - 1;
        int lo = 0;
        int mid = 0;

        while (lo <= hi) {
            // The unsigned shift halves the sum even when lo + hi overflows int, so mid stays a
            // valid index.
            mid = (lo + hi) >>> 1;
            int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else {
                // midVal is not less than value here, so this test means equality.
                if (midVal <= value) {
                    return mid;
                }
                hi = mid - 1;
            }
        }
        // For {2, 5, 9} and value 6: mid 1 moves lo to 2, mid 2 moves hi to 1, and ~2 = -3 is
        // returned; callers apply ~ again to get insertion point 2.
        return ~lo;
    }

    public static final int binarySearchLong(long[] array, int size, long value) {
        Objects.requireNonNull(array, "array");
        int hi = size - 1;
        int lo = 0;
        int mid = 0;

        while (lo <= hi) {
            mid = (lo + hi) >>> 1;
            long midVal = array[mid];
            if (midVal < value) {

                lo = mid + 1;
            } else {
                if (midVal <= value) {
                    return mid;
                }
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    public static final boolean objectsEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static final int idealByteArraySize(int need) {
        // Picks the smallest 2^i - 12, from i = 4, that is at least need: 20 gives 20 and 21 gives
        // 52; a need above every candidate is returned unchanged.
        for (int i = 4; i < 32; i++) {
            int s = (1 << i) - 12;
            if (need <= s) {
                return s;
            }
        }
        return need;
    }

    public static final int idealIntArraySize(int need) {
        // Rounds in bytes and divides back, so 6 ints become 24 bytes, rounded to 52, giving 13.
        return idealByteArraySize(need * 4) / 4;
    }

    public static final int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }

    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final int[] EMPTY_INTS  = new int[0];
    public static final long[] EMPTY_LONGS = new long[0];
}
