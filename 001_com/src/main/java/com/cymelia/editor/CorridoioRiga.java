/*
 * Immutable row value pairing a corridor with its start and end localities. All three are fixed in
 * the constructor and returned unchanged by the getters.
 */
package com.cymelia.editor;

import com.cymelia.strutture.IDatiCorridoio;
import com.cymelia.strutture.IDatiLocalita;

class CorridoioRiga {
    private final IDatiCorridoio corridoio;
    private final IDatiLocalita inizio;
    private final IDatiLocalita fine;

    public CorridoioRiga(IDatiCorridoio corridoio, IDatiLocalita inizio, IDatiLocalita fine) {
        this.corridoio = corridoio;
        this.inizio = inizio;
        this.fine = fine;
    }

    public IDatiCorridoio getCorridoio() {
        return this.corridoio;
    }

    /**
     * The name is read from the corridor on each call rather than stored. A row built with a null
     * corridor throws NullPointerException here.
     */
    public String getNomeCorridoio() {
        return this.corridoio.getNomeCorridoio();
    }

    public IDatiLocalita getInizio() {
        return this.inizio;
    }

    public IDatiLocalita getFine() {
        return this.fine;
    }
}
