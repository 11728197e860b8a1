/*
 * Accumulates, for one train, arc and passage, the spread of entry and exit time differences taken
 * from ElementoPercorsoArcoRelativo records, and reduces it to a mean, a median, a percentile or a
 * set of FasciaRitardo bands. Each append adds one sample to two histograms, one for entry and one
 * for exit, keyed by difference value and counting occurrences. Each getter builds a fresh
 * ElementoPercorsoArcoRelativo with the same train, arc and passage, a null day, and the computed
 * values, or null where a histogram has no samples. The percentile logic depends on the histograms
 * staying sorted in ascending key order.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.awt.Color;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;

public class DatoStatisticaTraccia {

    private final TrenoRiferimento idTreno;
    private final int idArco;
    private final int passaggio;
    /**
     * Key is a difference value and value is how many samples had it; TreeMap keeps keys
     * ascending, which the percentile walk and the SortedSet cast in getPercentile rely on.
     */
    private final Map<Integer, Integer> mappaRitardiIngresso = new TreeMap<>();
    private final Map<Integer, Integer> mappaRitardiUscita = new TreeMap<>();

    public DatoStatisticaTraccia(TrenoRiferimento idTreno, int idArco, int passaggio) {
        this.idTreno = idTreno;
        this.idArco = idArco;
        this.passaggio = passaggio;
    }

    public void append(ElementoPercorsoArcoRelativo elemento) {
        // These asserts run only with assertions enabled; otherwise an element for another train,
        // arc or passage is merged without any check.
        assert elemento.idTreno.equals(this.idTreno);
        assert elemento.idArco == this.idArco;
        assert elemento.passaggio == this.passaggio;
        // A null difference is skipped, so the entry and exit histograms can end up with different
        // sample counts.
        if (elemento.differenzaIngresso != null) {
            mappaRitardiIngresso.merge(elemento.differenzaIngresso, 1, Integer::sum);
        }
        if (elemento.differenzaUscita != null) {
            mappaRitardiUscita.merge(elemento.differenzaUscita, 1, Integer::sum);
        }
    }

    private static Integer getAverage(Map<Integer, Integer> mappa) {
        if (mappa.isEmpty()) {
            return null;
        }
        // Weighted mean with integer division, which truncates toward zero: {-2:1, 5:3} gives (-2
        // + 15) / 4 = 3.
        int numeratore = mappa.entrySet().stream().mapToInt((entry) -> entry.getKey() * entry.getValue()).sum();
        int denominatore = mappa.values().stream().mapToInt(value -> value).sum();
        return numeratore / denominatore;
    }

    private static Integer getMedian(Map<Integer, Integer> mappa) {
        if (mappa.isEmpty()) {
            return null;
        }
        // The median is the 50th percentile under getPercentile's rule, so with an even count it
        // picks the upper middle sample and does not average the two middle ones.
        return getPercentile(mappa, 50);
    }

    private static Integer getPercentile(Map<Integer, Integer> mappa, int perc) {
        if (mappa.isEmpty()) {
            return null;
        }
        // The target rank is floor(total * perc / 100); the loop subtracts counts in ascending key
        // order and returns the first key that drives it negative. For {1:2, 3:1, 7:1} and perc
        // 50, the rank is 2, key 1 brings it to 0, and key 3 brings it to -1, so the result is 3.
        int valoreRef = mappa.values().stream().mapToInt(v -> v).sum() * perc / 100;
        for (Map.Entry<Integer, Integer> entry : mappa.entrySet()) {
            valoreRef -= entry.getValue();
            if (valoreRef < 0) {
                return entry.getKey();
            }
        }
        // Reached only when the rank equals the total, for example perc 100, so the largest key is
        // returned.
        return ((SortedSet<Integer>) mappa.keySet()).last();
    }

    public ElementoPercorsoArcoRelativo getAverage() {
        ElementoPercorsoArcoRelativo averagePercorsoLocalita = new ElementoPercorsoArcoRelativo(null);
        averagePercorsoLocalita.idArco = this.idArco;
        averagePercorsoLocalita.idTreno = this.idTreno;
        averagePercorsoLocalita.passaggio = this.passaggio;
        averagePercorsoLocalita.differenzaIngresso = getAverage(mappaRitardiIngresso);
        averagePercorsoLocalita.differenzaUscita = getAverage(mappaRitardiUscita);
        return averagePercorsoLocalita;
    }

    public ElementoPercorsoArcoRelativo getMedian() {
        ElementoPercorsoArcoRelativo medianPercorsoLocalita = new ElementoPercorsoArcoRelativo(null);
        medianPercorsoLocalita.idArco = this.idArco;
        medianPercorsoLocalita.idTreno = this.idTreno;
        medianPercorsoLocalita.passaggio = this.passaggio;
        medianPercorsoLocalita.differenzaIngresso = getMedian(mappaRitardiIngresso);
        medianPercorsoLocalita.differenzaUscita = getMedian(mappaRitardiUscita);
        return medianPercorsoLocalita;
    }

    public ElementoPercorsoArcoRelativo getPercentile(int perc) {
        ElementoPercorsoArcoRelativo percentilePercorsoLocalita = new ElementoPercorsoArcoRelativo(null);
        percentilePercorsoLocalita.idArco = this.idArco;
        percentilePercorsoLocalita.idTreno = this.idTreno;
        percentilePercorsoLocalita.passaggio = this.passaggio;
        percentilePercorsoLocalita.differenzaIngresso = getPercentile(mappaRitardiIngresso, perc);
        percentilePercorsoLocalita.differenzaUscita = getPercentile(mappaRitardiUscita, perc);
        return percentilePercorsoLocalita;
    }

    /**
     * Each row of percentili is a list of percentile boundaries, and each adjacent pair in a row
     * becomes one band. It returns an empty set if either histogram is empty, and it throws on a
     * null or empty array.
     */
    public Set<FasciaRitardo> getFasceRitardo(int[][] percentili, Color colorEntry, Color colorExit) {
        if (percentili == null || percentili.length == 0) {
            throw new IllegalArgumentException("Missing percentili");
        }
        if (mappaRitardiIngresso.isEmpty() || mappaRitardiUscita.isEmpty()) {
            return Collections.emptySet();
        }
        int numIntervalli = 0;
        for (int[] pc : percentili) {
            numIntervalli = numIntervalli + (pc.length - 1);
        }
        int counter = 0;
        Set<FasciaRitardo> listaFasceRitardo = new HashSet<>();
        for (int p = 0; p < percentili.length; ++p) {
            int[] pc = percentili[p];
            for (int i = 1; i < pc.length; ++i) {
                int percStart = pc[i - 1];
                int percEnd = pc[i];
                // The weight v runs from 0 to 1 across all bands in order: {{10,50,90}} gives
                // bands (10,50) with v=0 and (50,90) with v=1, and a single band gets v=1. The
                // counter advances only when there is more than one interval.
                float v = numIntervalli == 1 ? 1F : ((float) counter++) / (numIntervalli - 1);
                listaFasceRitardo.add(new FasciaRitardo(idTreno, passaggio, idArco,
                    getPercentile(mappaRitardiIngresso, percStart),
                    getPercentile(mappaRitardiIngresso, percEnd),
                    getPercentile(mappaRitardiUscita, percStart),
                    getPercentile(mappaRitardiUscita, percEnd),
                    v));
            }
        }
        return listaFasceRitardo;
    }

    /**
     * Linear interpolation truncated toward zero: min 10, max 20, v 0.35 gives 10 + 3 = 13.
     */
    int interpola(int min, int max, float v) {
        return min + (int) ((max - min) * v);
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getIdArco() {
        return idArco;
    }

    public int getPassaggio() {
        return passaggio;
    }

}
