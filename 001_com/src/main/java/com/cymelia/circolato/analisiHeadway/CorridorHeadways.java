package com.cymelia.circolato.analisiHeadway;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Headways observed at the stations of a corridor, per station (1-based position along the
 * corridor) and per kind: the first letter is the event of the train ahead, the second the event
 * of the train behind (A = arrival, D = departure).
 */
public class CorridorHeadways {

    /**
     * The distribution of one kind of headway at one station: headway (s) -> occurrences.
     */
    public static class Headways {

        /**
         * A TreeMap, so the headways iterate from the shortest up.
         */
        private final Map<Integer, Integer> headways = new TreeMap<>();

        void add(int headway) {
            headways.merge(headway, 1, Integer::sum);
        }

        /**
         * The live map is returned, so changes through it alter this distribution.
         */
        public Map<Integer, Integer> getHeadways() {
            return headways;
        }
    }

    /**
     * One map per kind, keyed by station position. Entries are created only when first asked for.
     */
    private final Map<Integer, Headways> aa = new HashMap<>();
    private final Map<Integer, Headways> ad = new HashMap<>();
    private final Map<Integer, Headways> da = new HashMap<>();
    private final Map<Integer, Headways> dd = new HashMap<>();

    /**
     * Never returns null. Asking for a station that has no data adds an empty distribution for it.
     */
    private static Headways get(Map<Integer, Headways> map, int stazione) {
        return map.computeIfAbsent(stazione, s -> new Headways());
    }

    /**
     * Any code other than "AA", "AD" or "DA" falls through to DD.
     */
    Headways get(String tipo, int stazione) {
        switch (tipo) {
            case "AA": return get(aa, stazione);
            case "AD": return get(ad, stazione);
            case "DA": return get(da, stazione);
            default: return get(dd, stazione);
        }
    }

    public Headways getHeadwaysAA(int stazione) {
        return get(aa, stazione);
    }

    public Headways getHeadwaysAD(int stazione) {
        return get(ad, stazione);
    }

    public Headways getHeadwaysDA(int stazione) {
        return get(da, stazione);
    }

    public Headways getHeadwaysDD(int stazione) {
        return get(dd, stazione);
    }
}
