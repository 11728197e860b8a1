package com.cymelia.circolato.creaListe;

/**
 * Stop requirement a train must meet at the reference points to enter a list.
 */
public enum TipoRequisitoFermate {
    /**
     * Renaming a constant changes what valueOf() accepts and name() returns.
     */
    PASS,
    NONE,
    BOTH,
    DIRECT,
    START,
    END
}
