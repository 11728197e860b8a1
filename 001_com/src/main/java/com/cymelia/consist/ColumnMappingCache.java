package com.cymelia.consist;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Caches column-to-index mappings for table settings, computing missing
 * mappings on demand when a family's column set is not yet known.
 */
public class ColumnMappingCache {

    /**
     * The key is a whole column-name set, so lookups match only on equal sets; iteration order
     * does not matter.
     */
    private final java.util.HashMap<Set<String>, TableSettings> cache = new java.util.HashMap<>();

    /**
     * Any argument that is not a Set yields an empty cache, and elements that are not maps are
     * skipped silently.
     */
    protected ColumnMappingCache(Object tc) {
        if (tc == null || !(tc instanceof Set)) return;
        Iterator i = ((Set)tc).iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof Map) {
                TableSettings tn = new TableSettings((Map<String, Object>) o);
                cache.put(tn.getProprieta(), tn);
            }
        }
    }

    /**
     * Returns null for a null set and an empty map when nothing can be derived, so callers must
     * handle both results.
     */
    protected Map<Integer, Integer> getIndexMapping(Set<String> propr, Map<String, Integer> mapLocalita) {
        if (propr == null)
            return null;
        TableSettings tn = cache.get(propr);
        if (tn == null) {
            computeMapping(propr, mapLocalita);
            tn = cache.get(propr);
        }
        if (tn == null) {
            return new HashMap<>();
        }
        return tn.getLarghezzaColArchi();
    }

    protected Map<String, Integer> getNameMapping(Set<String> propr, Map<String, Integer> mapLocalita) {
        if (propr == null)
            return null;
        TableSettings tn = cache.get(propr);
        if (tn == null) {
            computeMapping(propr, mapLocalita);
            tn = cache.get(propr);
        }
        if (tn == null) {
            return new HashMap<>();
        }
        return tn.getMappingArchi();
    }

    /**
     * This derives a mapping only when some cached set has exactly one column fewer than propr;
     * otherwise it recurses on each subset, so the cost grows quickly with the set size.
     */
    private void computeMapping(Set<String> propr, Map<String, Integer> mapLocalita) {
        if (propr.isEmpty())
            return;
        try {
            // iteriamo rimuovendo una colonna alla volta fino a trovare un insieme già presente in cache
            for (String d : propr) {
                Set<String> abc = new HashSet<>(propr);
                abc.remove(d);
                if (cache.containsKey(abc)) {
                    TableSettings tn = cache.get(abc);
                    // calcoliamo la diff
                    Map<String, Integer> mapArchi = new HashMap<>(tn.getMappingArchi());
                    for (String k : mapLocalita.keySet()) {
                        mapArchi.remove(k);
                    }
                    // un solo arco della vecchia mappatura non è più presente
                    if (mapArchi.size() == 1) {
                        Map.Entry<String, Integer> oldArc = mapArchi.entrySet().iterator().next();
                        // la colonna dell'arco rimosso viene sostituita da due colonne consecutive
                        mapArchi = new HashMap<>(tn.getMappingArchi());
                        Map<Integer, Integer> larghezze = new HashMap<>();
                        // indice della colonna dell'arco rimosso
                        int oldIndex = mapArchi.remove(oldArc.getKey());
                        // The widths have to be looked up by the old indices before any of them
                        // are shifted.
                        int larghezza = tn.getLarghezzaColArchi().get(oldIndex);
                        for (Map.Entry<String, Integer> key : mapArchi.entrySet()) {
                            int indPos = key.getValue();
                            int laRg = tn.getLarghezzaColArchi().get(indPos);
                            if (indPos > oldIndex) {
                                key.setValue(indPos + 1);
                                //spostiamo in avanti di uno le colonne successive
                                larghezze.put(indPos + 1, laRg);
                            } else { // indice dell'arco minore: non lo spostiamo
                                larghezze.put(indPos, laRg);
                            }
                        }
                        // archi richiesti che non erano nella vecchia mappatura
                        Map<String, Integer> mapcopia = new HashMap<>(mapLocalita);
                        for (String key : tn.getMappingArchi().keySet()) {
                            mapcopia.remove(key);
                        }
                        // se ne usano i primi due; il primo deve essere quello con valore minore
                        Iterator<Map.Entry<String, Integer>> it = mapcopia.entrySet().iterator();
                        Map.Entry<String, Integer> akey = it.next();
                        Map.Entry<String, Integer> bkey = it.next();
                        if (akey.getValue() > bkey.getValue()) {
                            Map.Entry<String, Integer> tmp = akey;
                            akey = bkey;
                            bkey = tmp;
                        }
                        // sono ordinate in ordine crescente
                        // inseriamo i due archi in mapArchi
                        mapArchi.put(akey.getKey(), oldIndex);
                        mapArchi.put(bkey.getKey(), oldIndex + 1);
                        // la larghezza della colonna rimossa viene divisa tra le due nuove colonne
                        larghezze.put(oldIndex, larghezza / 2);
                        if (larghezza % 2 != 0) {
                            // se dispari la seconda colonna riceve l'unità in più
                            larghezze.put(oldIndex + 1, larghezza / 2 + 1);
                        } else {
                            larghezze.put(oldIndex + 1, larghezza / 2);
                        }
                        tn = new TableSettings(propr, larghezze, mapArchi);
                        cache.put(propr, tn);
                        return;
                    } else {
                        System.out.println("TODO");
                        return;
                    }
                }
            }
            // nessun insieme noto con una colonna in meno: calcoliamo ricorsivamente i sottoinsiemi
            for (String i : propr) {
                Set<String> mcfmbis = new HashSet<>(propr);
                mcfmbis.remove(i);
                computeMapping(mcfmbis, mapLocalita);
            }
        } catch (Exception ee) {
            System.out.println("Exception calculationg mapping colonne");
            return;
        }
    }

    /**
     * Null or empty inputs are ignored, so an existing entry for propr is never cleared through
     * this method.
     */
    public void store(Set<String> propr, Map<String, Integer> mAr, Map<Integer, Integer> mIe) {
        if (propr == null
                || mAr == null || mAr.isEmpty()
                || mIe == null || mIe.isEmpty()) {
            return;
        }
        TableSettings tn = new TableSettings(propr, mIe, mAr);
        cache.put(propr, tn);
    }

    public Set<Map<String, Object>> snapshot() {
        return  cache.values().stream().map(TableSettings::toMap).collect(Collectors.toSet());
    }

}
