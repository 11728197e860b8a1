/*
 * Assigns each distinct string a dense integer index in first-seen order, starting at 0, and
 * exposes the resulting map read-only or by iteration.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringDict implements Iterable<Map.Entry<String, Integer>> {

    private final Map<String, Integer> dict = new HashMap<>();

    public int getIndex(String string) {
        // computeIfAbsent calls the lambda before inserting, so the new index equals the current
        // size: "a" gives 0, "b" gives 1, then "a" again returns 0 without growing the map; after
        // clear() numbering restarts at 0.
        return dict.computeIfAbsent(string, t -> dict.size());
    }

    public int size() {
        return dict.size();
    }

    public boolean containsString(String key) {
        return dict.containsKey(key);
    }

    public void clear() {
        dict.clear();
    }

    public Map<String, Integer> getDict() {
        return Collections.unmodifiableMap(dict);
    }

    public Iterable<Map.Entry<String, Integer>> entrySet() {
        // Unlike getDict, this hands out the map's live entry set, which is not wrapped as
        // unmodifiable.
        return dict.entrySet();
    }

    @Override
    public Iterator<Map.Entry<String, Integer>> iterator() {
        return dict.entrySet().iterator();
    }
}
