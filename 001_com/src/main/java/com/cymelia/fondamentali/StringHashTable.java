package com.cymelia.fondamentali;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters by key: each {@link #nextCounter} returns 1 the first time for a key, then 2, 3...
 */
public class StringHashTable<K> {

    private final Map<K, Integer> counters = new HashMap<>();

    public int nextCounter(K key) {
        return counters.merge(key, 1, Integer::sum);
    }
}
