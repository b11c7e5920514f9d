package util.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** ArrayUtils and LruCache. */
public class CollectionsTest {
    @Test
    public void binarySearchFindsOrGivesTheInsertionPoint() {
        int[] ints = {1, 3, 7, 9};
        assertEquals(2, ArrayUtils.binarySearchInt(ints, 4, 7));
        assertEquals(~2, ArrayUtils.binarySearchInt(ints, 4, 5));
        assertEquals(~0, ArrayUtils.binarySearchInt(ints, 4, 0));
        // Only the first three are searched
        assertEquals(~3, ArrayUtils.binarySearchInt(ints, 3, 9));
        long[] longs = {-5L, 1L << 40};
        assertEquals(1, ArrayUtils.binarySearchLong(longs, 2, 1L << 40));
        assertEquals(~2, ArrayUtils.binarySearchLong(longs, 2, Long.MAX_VALUE));
        assertEquals(~0, ArrayUtils.binarySearchLong(longs, 0, 1));
    }

    @Test
    public void idealSizesRoundUpToPowersOfTwoLessTwelveBytes() {
        assertEquals(4, ArrayUtils.idealByteArraySize(0));
        assertEquals(20, ArrayUtils.idealByteArraySize(5));
        assertEquals(20, ArrayUtils.idealByteArraySize(20));
        assertEquals(52, ArrayUtils.idealByteArraySize(21));
        assertEquals(Integer.MAX_VALUE, ArrayUtils.idealByteArraySize(Integer.MAX_VALUE));
        assertEquals(5, ArrayUtils.idealIntArraySize(3));
        assertEquals(2, ArrayUtils.idealLongArraySize(1));
        assertTrue(ArrayUtils.objectsEqual(null, null));
        assertTrue(ArrayUtils.objectsEqual("a", new String("a")));
        assertFalse(ArrayUtils.objectsEqual("a", null));
    }

    @Test
    public void lruCacheKeepsEntriesInAccessOrder() {
        LruCache cache = new LruCache(4, 0.75f);
        assertTrue(cache.isEmpty());
        cache.put("a", 1);
        cache.put("b", 2);
        cache.put("c", 3);
        assertEquals(1, cache.get("a"));
        assertEquals(2, cache.put("b", 20));
        assertEquals(List.of("c", "a", "b"), keys(cache));
        assertEquals(3, cache.remove("c"));
        assertNull(cache.get("c"));
        assertEquals(List.of("a", "b"), keys(cache));
        assertFalse(cache.isEmpty());
    }

    private static List<Object> keys(LruCache cache) {
        List<Object> keys = new ArrayList<>();
        for (Object entry : cache.entries()) {
            keys.add(((Map.Entry<?, ?>) entry).getKey());
        }
        return keys;
    }
}
