/*
 * Holds one day's simulated route as a TreeMap from passage number to
 * DatiPercorsoLocalitaSimulato, so getListPercorso lists entries in ascending passage order.
 */
package com.cymelia.fondamentali.interfacciaFile;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OccorrenzaTrenoSimulato {
    private int giornata;
    private final TreeMap<Integer,DatiPercorsoLocalitaSimulato> percorso;

    public OccorrenzaTrenoSimulato(int giornata) {
        this.giornata = giornata;
        percorso = new TreeMap<>();
    }

    public int getGiornata() {
        return giornata;
    }

    /**
     * Returns the live map, so changes made by callers alter this object.
     */
    public TreeMap<Integer, DatiPercorsoLocalitaSimulato> getMapPercorso() {
        return percorso;
    }
    public List<DatiPercorsoLocalitaSimulato> getListPercorso() {
        return new ArrayList<>(percorso.values());
    }

    /**
     * Creates the passage entry on first use, then sets only the arrival or the departure delta,
     * so calls for both directions fill a single entry.
     */
    public void addElementoPercorso(int passaggio,int delta,boolean arrivo){
        if(!percorso.containsKey(passaggio))
            percorso.put(passaggio,new DatiPercorsoLocalitaSimulato(passaggio));
        if(arrivo)
            percorso.get(passaggio).setDeltaArrivo(delta);
        else
            percorso.get(passaggio).setDeltaPartenza(delta);

    }
}
