package com.cymelia.rostering;

import com.cymelia.strutture.DatiManovra;

/**
 * Rappresenta una manovra.
 */
public class ComposizioneManovraOraria implements ComposizioneOraria {

    private DatiManovra datiManovra;

    public ComposizioneManovraOraria(DatiManovra datiManovra) {
        this.datiManovra = datiManovra;
    }

    public DatiManovra getDatiManovra() {
        return datiManovra;
    }

    @Override
    public int getOrarioInizio() {
        return datiManovra.getOraInizioManovra();
    }

    @Override
    public int getOrarioFine() {
        return datiManovra.getOraFineManovra();
    }

    @Override
    public int compareTo(ComposizioneOraria o) {
        // Orders by start time alone; the end time is never compared.
        if (getOrarioInizio() != o.getOrarioInizio()) {
            return (getOrarioInizio() - o.getOrarioInizio());
        } else { // a parità di orario di inizio la manovra viene sempre prima
            // When the start times are equal, two manoeuvres compare as equal; against any other
            // object the result is -1, so this manoeuvre sorts ahead of it.
            if (o instanceof ComposizioneManovraOraria) {
                return 0;
            }
            return -1;
        }
    }

}
