package com.cymelia.rostering;

import com.cymelia.strutture.IDatiRotabile;

/**
 * Un rotabile libero in una località a partire da un certo orario.
 */
class RotabileDisponibile {

    private final IDatiRotabile rotabile;
    /**
     * Final and set once, so a change of availability needs a new object.
     */
    private final int oraInizioDisponibilita;

    RotabileDisponibile(IDatiRotabile rotabile, int oraInizioDisponibilita) {
        this.rotabile = rotabile;
        this.oraInizioDisponibilita = oraInizioDisponibilita;
    }

    IDatiRotabile getRotabile() {
        return rotabile;
    }

    int getOraInizioDisponibilita() {
        return oraInizioDisponibilita;
    }
}
