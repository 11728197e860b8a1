/*
 * Puts trains in timetable order along a corridor by building, once at construction, a table of
 * pairwise "sorts after" results. Each pair is first compared by its time at the first corridor
 * locality where both trains stop. A pair with no shared locality is inferred through a third
 * train whose order against both is known. A pair still open is decided by each train's own first
 * corridor time, and inference then runs again. compare only reads that table, so it works only
 * for trains that were keys of the map given to the constructor.
 */
package com.cymelia.orarioTabellare;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.localita.StationStop;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class ComparatorePercorso implements Comparator<TrenoRiferimento>{
    /**
     * Locality IDs in corridor order; compara and comparaPartenza scan it front to back, so the
     * earliest match in this order decides.
     */
    private LinkedList<Integer> listaLocalitaCorridoio;
    private HashMap<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni;

    // structure stored as a MATRIX
    private Map<TrenoRiferimento, Map<TrenoRiferimento, Boolean>> comparatori;

    public ComparatorePercorso(LinkedList<Integer> listaLocalitaCorridoio, HashMap<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni) {
        this.listaLocalitaCorridoio = listaLocalitaCorridoio;
        this.mapVisualizzazioni = mapVisualizzazioni;
        inizializza();
    }

    private final void inizializza() {
        comparatori = new TreeMap<TrenoRiferimento, Map<TrenoRiferimento, Boolean>>();

        // Sorting by ID gives every pair (i, j) with j > i a tr1 with the smaller ID, as setValore
        // requires; two trains with the same ID would make it throw.
        LinkedList<TrenoRiferimento> trains = new LinkedList<TrenoRiferimento>(mapVisualizzazioni.keySet());

        // sort by trainID
        Collections.sort(trains, (a,b) -> a.getIDTreno() - b.getIDTreno());

        // comparatori.set
        for (int i = 0; i < trains.size(); i++) {
            TrenoRiferimento tr1 = trains.get(i);
            for (int j = i + 1; j < trains.size(); j++) {
                TrenoRiferimento tr2 = trains.get(j);
                // A null result means the two trains share no corridor locality, so the pair stays
                // unknown for the inference below.
                Integer logicComparation = compara(tr1, tr2);
                if (null != logicComparation) {
                    setValore(tr1, tr2, logicComparation > 0);
                }
            }
        }

        /* systematic resolution o fconfilcts */
        // keep on trying until no new values is found
        boolean stoppppp = true;
        // A pass that fixes a pair through comparaPartenza sets the flag and reruns inference, and
        // a pass that finds no unknown pair ends the loop; this gives at most one pass per pair
        // plus one.
        while (stoppppp) {
            stoppppp = false;

            // the current status
            boolean newValueFound;
            do {
                newValueFound = false;

                for (int i = 0; i < trains.size(); i++) {
                    TrenoRiferimento tr1 = trains.get(i);
                    for (int j = i + 1; j < trains.size(); j++) {
                        TrenoRiferimento tr2 = trains.get(j);
                        Boolean gt = getValore(tr1, tr2);
                        if (gt == null) {
                            /* Cerchiamo un treno intermedio */
                            for (int k = 0; k < trains.size(); k++) {
                                // Inference through a third train: if tr1 sorts after tr3 and tr3
                                // after tr2, then tr1 sorts after tr2, and likewise for before;
                                // mixed or unknown results tell nothing. getValore flips stored
                                // values, so tr3 may have any ID.
                                if (k != i && k != j) {
                                    TrenoRiferimento tr3 = trains.get(k);

                                    Boolean gross1 = getValore(tr1, tr3);
                                    Boolean grossBetween = getValore(tr3, tr2);
                                    if (gross1 == null || grossBetween == null) {
                                        continue;
                                    } else {
                                        if (gross1 && grossBetween) {
                                            setValore(tr1, tr2, true);
                                            newValueFound = true;
                                        }

                                        if (!gross1 && !grossBetween) {
                                            setValore(tr1, tr2, false);
                                            newValueFound = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } while (newValueFound);

            // still not done resolving the matrix..
            for (int i = 0; i < trains.size() && !stoppppp; i++) {
                TrenoRiferimento tr1 = trains.get(i);
                for (int j = i + 1; j < trains.size() && !stoppppp; j++) {
                    TrenoRiferimento tr2 = trains.get(j);
                    Boolean gt = getValore(tr1, tr2);
                    if (gt == null) {
                        // Only the first still-unknown pair in ID order gets a time-based
                        // decision; the loop conditions stop the scan right after it, so inference
                        // can derive the rest from it.
                        setValore(tr1, tr2, comparaPartenza(tr1, tr2));
                        stoppppp = true;
                    }
                }
            }
        }
    }


    /**
     * Pairs are stored only under the smaller ID, so a reversed call negates the stored value:
     * stored (5, 9) = true gives getValore(9, 5) = false. Null means the pair is not yet known,
     * and equal trains throw.
     */
    private Boolean getValore(TrenoRiferimento tr1, TrenoRiferimento tr2) {
        if (tr1.equals(tr2)) {
            throw new RuntimeException("no!!");
        } else if (tr1.getIDTreno() < tr2.getIDTreno()) {
            Map<TrenoRiferimento, Boolean> map1 = comparatori.get(tr1);
            if (null == map1) {
                return null;
            } else {
                return map1.get(tr2);
            }
        } else {
            Map<TrenoRiferimento, Boolean> map2 = comparatori.get(tr2);
            if (null == map2) {
                return null;
            } else {
                if (null == map2.get(tr1)) {
                    return null;
                } else {
                    return !map2.get(tr1);
                }
            }
        }
    }


    /**
     * Stores the result under the smaller-ID train and throws otherwise; each inner map is created
     * on first use.
     */
    private void setValore(TrenoRiferimento tr1, TrenoRiferimento tr2, boolean valore) {
        if (tr1.getIDTreno() < tr2.getIDTreno()) {
            Map<TrenoRiferimento, Boolean> map = comparatori.get(tr1);
            if (null == map) {
                map = new TreeMap<TrenoRiferimento, Boolean>();
                comparatori.put(tr1, map);
            }
            map.put(tr2, valore);
        } else {
            throw new RuntimeException("no!!");
        }
    }


    /**
     * Returns tr1's time minus tr2's at the first corridor locality where both have a stop, taking
     * the departure or else the arrival; a positive result means tr1 is later, and null means no
     * locality is shared.
     */
    public Integer compara(TrenoRiferimento idTreno1, TrenoRiferimento idTreno2) {
        // Prendo i passaggi "su di me" per i due treni
        LinkedList<StationStop> l1 = mapVisualizzazioni.get(idTreno1);
        LinkedList<StationStop> l2 = mapVisualizzazioni.get(idTreno2);

        for (Integer idLoc : listaLocalitaCorridoio) {
            StationStop dp1 = cercaDP(l1, idLoc);
            StationStop dp2 = cercaDP(l2, idLoc);

            // Se su almeno una delle due manca la stazione, passo alla successiva
            if (dp1 == null || dp2 == null) {
                continue;
            }

            // Example: corridor [10, 20, 30], tr1 departs 20 at 3600, tr2 only arrives at 20 at
            // 3000; 10 is skipped, 20 gives 600, so tr1 sorts after tr2.
            Integer res = (dp1.absoluteDeparture == null ? dp1.absoluteArrival : dp1.absoluteDeparture) - (dp2.absoluteDeparture == null ? dp2.absoluteArrival : dp2.absoluteDeparture);
            return res;
        }
        return null;
    }


    /**
     * Compares the departure, or arrival when departure is missing, at the first corridor station
     * each train reaches on its own, even if different stations; throws if either train reaches none.
     */
    private boolean comparaPartenza(TrenoRiferimento idTreno1, TrenoRiferimento idTreno2) {
        // Prendo i passaggi "su di me" per i due treni
        LinkedList<StationStop> l1 = mapVisualizzazioni.get(idTreno1);
        LinkedList<StationStop> l2 = mapVisualizzazioni.get(idTreno2);

        // -1 marks a time not yet found, and each train keeps the first time it meets. Example:
        // corridor [10, 20], tr1 only at 10 leaving at 500, tr2 only at 20 leaving at 400; both
        // are set at 20, and 500 > 400 returns true.
        int res1 = -1, res2 = -1;
        for (Integer idLoc : listaLocalitaCorridoio) {
            StationStop dp1 = cercaDP(l1, idLoc.intValue());
            StationStop dp2 = cercaDP(l2, idLoc.intValue());

            if ((dp1 != null) && (res1 < 0)) {
                res1 = dp1.absoluteDeparture == null ? dp1.absoluteArrival : dp1.absoluteDeparture;
            }

            if ((dp2 != null) && (res2 < 0)) {
                res2 = dp2.absoluteDeparture == null ? dp2.absoluteArrival : dp2.absoluteDeparture;
            }

            if ((res1 >= 0) && (res2 >= 0)) {
                return res1 > res2;
            }
        }

        throw new RuntimeException("Non riesco a comparare l'ora di partenza??!");
    }


    /** Ordina i treni secondo la matrice dei confronti; un null viene prima di ogni treno. */
    @Override
    public int compare(TrenoRiferimento o1, TrenoRiferimento o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }

        // Throws instead of returning 0 for an undecided pair, a train missing from the map, or
        // the same train on both sides.
        Boolean b = getValore(o1, o2);
        if (b == null) {
            throw new RuntimeException("no!!");
        }

        return b ? 1 : -1;
    }


    private StationStop cercaDP(LinkedList<StationStop> l, int idLoc) {
        for (StationStop dp : l) {
            if (dp.station == idLoc) {
                return dp;
            }
        }

        return null;
    }

} /* End of class */
