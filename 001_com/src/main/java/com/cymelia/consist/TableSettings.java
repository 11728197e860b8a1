package com.cymelia.consist;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Column layout stored for one set of table columns: the column index of each arc column and the
 * width of each column index. toMap gives the form kept in the preferences, read back by the map
 * constructor.
 */
class TableSettings {
    private final Set<String> proprieta;
    private final Map<Integer, Integer> larghezzaColArchi;
    private final Map<String, Integer> mappingArchi;

    TableSettings(Set<String> proprieta, Map<Integer, Integer> larghezzaColArchi, Map<String, Integer> mappingArchi) {
        // All three collections are copied, so this object and the caller do not share later
        // changes. A null argument fails here.
        this.proprieta = new HashSet<>(proprieta);
        this.larghezzaColArchi = new HashMap<>(larghezzaColArchi);
        this.mappingArchi = new HashMap<>(mappingArchi);
    }

    @SuppressWarnings("unchecked")
    TableSettings(Map<String, Object> map) {
        // The casts are unchecked, so a wrongly typed stored value fails only when an element is
        // read. A missing key gives null and fails in the copying constructor.
        this((Set<String>) map.get("proprieta"), (Map<Integer, Integer>) map.get("larghezze"),
                (Map<String, Integer>) map.get("archi"));
    }

    Set<String> getProprieta() {
        return proprieta;
    }

    Map<Integer, Integer> getLarghezzaColArchi() {
        return larghezzaColArchi;
    }

    Map<String, Integer> getMappingArchi() {
        return mappingArchi;
    }

    /**
     * The keys match those read by the map constructor. The values are this object's own
     * collections, not copies.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("proprieta", proprieta);
        map.put("larghezze", larghezzaColArchi);
        map.put("archi", mappingArchi);
        return map;
    }
}
