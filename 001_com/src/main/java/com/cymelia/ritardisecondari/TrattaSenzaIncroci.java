/*
 * Holds an ordered chain of route arcs together with the id of the opposite-direction arc for each
 * one. Every arc except the last is added through allungaTratta with its opposite id, and the
 * closing arc is added through terminaTratta without one. Queries then read the first and last
 * passages, the travel time, whether a station is on the chain, and the opposite ids in reverse
 * order.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrattaSenzaIncroci {
    
    private List<DatiPercorsoLocalita> tratta;
    
    private Map<DatiPercorsoLocalita, Integer> mapBinariOpposti;
    
    public TrattaSenzaIncroci() {
        tratta = new ArrayList<>();
        mapBinariOpposti = new HashMap<>();
    }
    
    public void allungaTratta(DatiPercorsoLocalita arco, int idArcoOpposto) {
        tratta.add(arco);
        mapBinariOpposti.put(arco, idArcoOpposto);
    }
    
    public void terminaTratta(DatiPercorsoLocalita arco) {
        tratta.add(arco);
    }
    
    public List<DatiPercorsoLocalita> getTratta() {
        return tratta;
    }
    
    /**
     * An arc added through terminaTratta has no mapping, so unboxing the null result throws
     * NullPointerException.
     */
    public int getIdArcoOppostoSuTratta(DatiPercorsoLocalita arco) {
        return mapBinariOpposti.get(arco);
    }
    
    /**
     * Calling this or the other endpoint methods on an empty chain throws
     * IndexOutOfBoundsException.
     */
    public int getPassaggioInizioTratta() {
        return tratta.get(0).passaggio;
    }
    
    public int getPassaggioFineTratta() {
        return tratta.get(tratta.size()-1).passaggio;
    }
    
    public List<Integer> getIdArchiOpposti() {
        List<Integer> l = new ArrayList<>();
        // The loop starts at size-2 to skip the closing arc, which has no opposite id, and walks
        // backwards. Example: arcs A, B, C with opposites 10 and 20 give [20, 10].
        for (int i=tratta.size()-2; i>=0; i--) {
            l.add(mapBinariOpposti.get(tratta.get(i)));
        }
        return l;
    }
    
    public boolean isTrattaContenenteStazione(Set<Integer> stazioniSpecie) {
        for (DatiPercorsoLocalita dpl : tratta) {
            if (stazioniSpecie.contains(dpl.idLocalita)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Result is the last arc's arrival minus the first arc's departure, in whatever units those
     * fields hold.
     */
    public int getTempoPercorrenza() {
        return tratta.get(tratta.size()-1).oraArrivo - tratta.get(0).oraPartenza;
    }
    
}
