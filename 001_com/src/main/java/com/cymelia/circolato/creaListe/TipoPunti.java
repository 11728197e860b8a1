package com.cymelia.circolato.creaListe;

/**
 * Which points of a train enter a list: its destination only, every operational point, or every stop.
 */
public enum TipoPunti {
    /**
     * DEST yields one point per train; the other two can yield several.
     */
    DEST,
    ALLOCP,
    ALLSTOPS
}
