/*
 * Maps int keys to lists of int values in ascending key order; the values under a key keep their
 * insertion order and may repeat.
 */
package com.cymelia.fondamentali;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class IntMultimap {
    private SortedMap<Integer, List<Integer>> entries = new TreeMap<>();

    public void put(int key, int value) {
        if (!entries.containsKey(key)) {
            entries.put(key, new ArrayList<>());
        }

        entries.get(key).add(value);
    }

    /**
     * Returns the live map, so changes made through it alter this multimap.
     */
    public SortedMap<Integer, List<Integer>> asMap() {
        return entries;
    }

    /**
     * Builds a new map; for example, puts (3,7), (3,7), (1,2) give {1=1, 3=2}.
     */
    public SortedMap<Integer, Integer> countsPerKey() {
        TreeMap<Integer, Integer> result = new TreeMap<>();

        for (Map.Entry<Integer, List<Integer>> entry : entries.entrySet()) {
            result.put(entry.getKey(), entry.getValue().size());
        }

        return result;
    }
}
