/*
 * Wraps a LinkedHashMap behind methods that reject null keys and values with NullPointerException,
 * and exposes its entries for iteration.
 */
package util.collections;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;

public final class LruCache {

    private final LinkedHashMap map;

    public LruCache(int initialCapacity, float loadFactor) {
        // Access order, so iteration runs from least to most recently used.
        map = new LinkedHashMap(initialCapacity, loadFactor, true);
    }

    public final Object get(Object key) {
        Objects.requireNonNull(key, "key");
        // Since put rejects null values, null here means the key is absent; a hit moves the entry
        // to the most recently used end.
        return map.get(key);
    }

    public final Set entries() {
        // A live view, not a copy; a get while iterating it reorders the map and makes the
        // iterator fail.
        return map.entrySet();
    }

    public final boolean isEmpty() {
        return map.isEmpty();
    }

    public final Object put(Object key, Object value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(value, "value");
        return map.put(key, value);
    }

    public final Object remove(Object key) {
        Objects.requireNonNull(key, "key");
        return map.remove(key);
    }
}
