package com.cymelia.rostering;

/**
 * Un impegno orario di una composizione (treno o manovra), ordinato per orario di inizio.
 */
public interface ComposizioneOraria extends Comparable<ComposizioneOraria> {

    int getOrarioInizio();

    /**
     * Uses the same time scale as getOrarioInizio, so end minus start gives the length.
     */
    int getOrarioFine();
}
