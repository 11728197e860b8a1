/*
 * Groups simulated data for one train by day, in a TreeMap from day number to
 * OccorrenzaTrenoSimulato, each holding per-passage deltas.
 */
package com.cymelia.fondamentali.interfacciaFile;

import java.util.TreeMap;

public class TrenoSimulato {
    private final IDTrenoFile idTreno;
    private final TreeMap<Integer, OccorrenzaTrenoSimulato> simulazioniTreno;

    public TrenoSimulato(IDTrenoFile idTreno) {
        this.idTreno = idTreno;
        this.simulazioniTreno = new TreeMap<>();
    }

    public IDTrenoFile getIdTreno() {
        return idTreno;
    }

    public TreeMap<Integer, OccorrenzaTrenoSimulato> getSimulazioniTreno() {
        return simulazioniTreno;
    }

    /**
     * Creates the day entry on first use, then delegates. For example, addDatoSimulato(3, 7, 120,
     * true) makes day 3 if absent and sets passage 7's arrival delta to 120.
     */
    public void addDatoSimulato(int giornata,int passaggio,int delta,boolean arrivo) {
        if(!simulazioniTreno.containsKey(giornata))
            simulazioniTreno.put(giornata,new OccorrenzaTrenoSimulato(giornata));
        simulazioniTreno.get(giornata).addElementoPercorso(passaggio,delta,arrivo);
    }
}
