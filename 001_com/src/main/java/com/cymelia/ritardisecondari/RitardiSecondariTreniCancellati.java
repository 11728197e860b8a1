/*
 * Holds, per day number, a train's secondary delay and whether the preceding train was cancelled
 * or partly cancelled, in three maps keyed by day. The add methods write all three flags for a day
 * together, so the two cancellation flags are never both true. getRitardoSecondario gives 0 for a
 * day with either flag and the stored delay otherwise; every getter returns null for a day it does
 * not know.
 */
package com.cymelia.ritardisecondari;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class RitardiSecondariTreniCancellati {

    private Map<Integer, Integer> mapRitardi = new HashMap<>();
    private Map<Integer, Boolean> mapCancellazioni = new HashMap<>();
    private Map<Integer, Boolean> mapCancellazioniParziali = new HashMap<>();

    public RitardiSecondariTreniCancellati() {
    }

    public RitardiSecondariTreniCancellati(Integer giornata, Integer ritardo) {
        this();
        addRitardo(giornata, ritardo);
    }

    /**
     * Records the delay and clears both cancellation flags, so a later call for the same day
     * undoes an earlier cancellation mark.
     */
    public void addRitardo(Integer giornata, Integer ritardo) {
        mapRitardi.put(giornata, ritardo);
        mapCancellazioni.put(giornata, false);
        mapCancellazioniParziali.put(giornata, false);
    }

    /**
     * Segna il treno precedente della giornata come cancellato: il ritardo
     * secondario restituito per la giornata sarà pari a zero.
     *
     * @param giornata
     */
    public void addTrenoPrecedenteCancellato(Integer giornata) {
        mapCancellazioni.put(giornata, true);
        mapCancellazioniParziali.put(giornata, false);
    }

    /**
     * Segna il treno precedente della giornata come parzialmente cancellato:
     * il ritardo secondario restituito per la giornata sarà pari a zero.
     *
     * @param giornata
     */
    public void addTrenoPrecedenteParzialmenteCancellato(Integer giornata) {
        mapCancellazioni.put(giornata, false);
        mapCancellazioniParziali.put(giornata, true);
    }

    /**
     * Days come from the cancellation map, which every add method fills, so a day marked cancelled
     * without a delay is included; the returned set is the map's live key view.
     */
    public Set<Integer> getGiornate() {
        return mapCancellazioni.keySet();
    }

    public Integer getRitardoSecondario(Integer giornata) {
        if (!mapCancellazioni.containsKey(giornata)) {
            return null;
        }
        Boolean cancellato = mapCancellazioni.get(giornata);
        Boolean parziale = mapCancellazioniParziali.get(giornata);
        // A day only marked cancelled has no stored delay but still returns 0 here; for example
        // addTrenoPrecedenteCancellato(5) alone makes getRitardoSecondario(5) return 0.
        if (cancellato || parziale) {
            return 0;
        }
        return mapRitardi.get(giornata);
    }

    public Boolean getPrecedenteCancellato(Integer giornata) {
        if (!mapCancellazioni.containsKey(giornata)) {
            return null;
        }
        return mapCancellazioni.get(giornata);
    }

    public Boolean getPrecedenteParzialmenteCancellato(Integer giornata) {
        if (!mapCancellazioniParziali.containsKey(giornata)) {
            return null;
        }
        return mapCancellazioniParziali.get(giornata);
    }

    /**
     * Removes the given days from all three maps so later getters return null for them.
     */
    protected void rimuoviGiornate(Set<Integer> giornate) {
        for (Integer i : giornate) {
            mapRitardi.remove(i);
            mapCancellazioni.remove(i);
            mapCancellazioniParziali.remove(i);
        }
    }

}
