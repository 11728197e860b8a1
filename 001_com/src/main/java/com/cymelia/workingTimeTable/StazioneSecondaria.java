package com.cymelia.workingTimeTable;

import java.io.Serializable;

/**
 * Stazione aggiunta a mano a una riga della selezione: la localita' e la posizione (corridoio e
 * indice della stazione nel corridoio) della riga a cui e' legata.
 */
public class StazioneSecondaria implements Serializable {

    /**
     * Instances are serialized with the selection. Keep this id while the fields stay compatible,
     * or saved selections fail to load.
     */
    private static final long serialVersionUID = 1L;

    public final int idLocalita;
    public final int idCorridoio;
    public final int indiceStazione;

    public StazioneSecondaria(int idLocalita, int idCorridoio, int indiceStazione) {
        this.idLocalita = idLocalita;
        this.idCorridoio = idCorridoio;
        this.indiceStazione = indiceStazione;
    }
}
