package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.IDatiTipoCodice;

/**
 * Arco in riavoramento
 */
public class RerouteEdge {

    private final int arcIndex;
    private RoutingStop track;

    /**
     * Costruisce un arco
     *
     * @param idArco
     */
    public RerouteEdge(int idArco) {
        this.arcIndex = idArco;
    }

    /**
     * Costruisce una copia dell'arco dato
     *
     * @param other
     */
    public RerouteEdge(RerouteEdge other) {
        this.arcIndex = other.arcIndex;
        // The stop reference is shared, not copied; setTrack on it changes both edges.
        this.track = other.track;
    }

    public int getArcIndex() {
        return arcIndex;
    }

    public RoutingStop getTrack() {
        return track;
    }

    public void setTrack(RoutingStop track) {
        this.track = track;
    }

    /**
     * Descrive l'arco a seconda del tipo codice
     *
     * @param m
     * @param tipoCodice
     * @return la località di destinazione seguita dalla linea percorsa
     */
    public String describe(InterfacciaOrario m, IDatiTipoCodice tipoCodice) {
        // Arc and station indices are assumed valid; a bad index throws from the list lookup.
        DatiArco arco = m.getData().getArcs().get(getArcIndex());
        String result = m.getData().getStations().get(arco.idLocalitaDestinazione).getDescrizione(tipoCodice) + " (via ";
        // An arc with no line reads as "(via NULL)".
        if (arco.idLinea == null) {
            result += "NULL";
        } else {
            result += m.getData().getLines().get(arco.idLinea).getDescrizione(tipoCodice);
        }
        return result + ")";
    }

}
