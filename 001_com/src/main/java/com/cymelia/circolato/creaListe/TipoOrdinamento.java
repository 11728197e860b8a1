package com.cymelia.circolato.creaListe;

/**
 * Order of the trains in a list: by origin, destination, or by the reference origin/destination.
 */
public enum TipoOrdinamento {
    /**
     * Reordering these constants changes ordinal() and the order of values().
     */
    ORIGIN,
    DESTINATION,
    REF_ORIGIN,
    REF_DESTINATION
}
