/*
 * Holds the delays observed for one train at one locality together with its planned time, and
 * answers distribution questions about them. The constructor sorts the delay list ascending once.
 * The mean, the share at or below a delay, and the delay at a given fraction all rely on that
 * order. Instances compare by planned time, so a sorted collection lists them chronologically.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Collections;
import java.util.List;

class DatoStatisticaStazione implements Comparable<DatoStatisticaStazione> {
    
    private final int orarioPianificato;
    private final DatiPercorsoLocalita dpl;
    private final TrenoRiferimento idTreno;
    private final List<Integer> listRitardi;
    
    public DatoStatisticaStazione(int orarioPianificato,TrenoRiferimento idTreno, DatiPercorsoLocalita dpl, List<Integer> listRitardi) {
        this.orarioPianificato = orarioPianificato;
        this.idTreno = idTreno;
        this.dpl = dpl;
        this.listRitardi = listRitardi;
        // Sorts the caller's list in place; anything added to that list later would break the
        // order the queries assume.
        Collections.sort(listRitardi);
    }
    
    public int getOrarioPianificato() {
        return orarioPianificato;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }
    
    public DatiPercorsoLocalita getDatiPercorsoLocalita() {
        return dpl;
    }

    private int getRitardoTotale() {
        int tot = 0;
        for (Integer i : listRitardi) {
            tot += i;
        }
        return tot;
    }
    
    public double getRitardoMedio() {
        return (double) getRitardoTotale() / (double) listRitardi.size();
    }
    
    /**
     * Counts leading elements not above ritardo and stops at the first larger one, since the list
     * is sorted; e.g. [-1, 0, 2, 5] with ritardo 2 gives 3/4 = 0.75.
     */
    public double getPercentileFinoARitardo(int ritardo) {
        int count = 0;
        for (Integer i : listRitardi) {
            if (i > ritardo) {
                break;
            }
            count++;
        }
        return (double) count / listRitardi.size();
    }
    
    /**
     * percentuale is a fraction: the product with size must stay within the list, so 1.0 is the
     * largest usable value.
     */
    public int getRitardoFinoAPercentuale(double percentuale) {
        if (listRitardi.isEmpty()) {
            return 0;
        }
        int index = (int) (listRitardi.size() * percentuale);
        // An exact product falls on a boundary, so the lower element is taken: size 10 with 0.5
        // gives index 4, size 7 with 0.5 gives index 3, and 1.0 gives the last element.
        if (index == listRitardi.size() * percentuale && index > 0) {
            index--;
        }
        return listRitardi.get(index);
    }

    @Override
    public int compareTo(DatoStatisticaStazione t) {
        // A null argument sorts after this instance.
        if (t == null) {
            return -1;
        }
        return this.orarioPianificato - t.orarioPianificato;
    }
}
