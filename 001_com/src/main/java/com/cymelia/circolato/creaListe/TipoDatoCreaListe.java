package com.cymelia.circolato.creaListe;

/**
 * The raw (text) data of one train list, one per column of the lists table.
 */
public enum TipoDatoCreaListe {
    /**
     * Reordering these constants changes ordinal() and the order of values().
     */
    SELEZIONE,
    CARTELLA,
    BUNDLE,
    NUMERO_RIGA,
    DATA,
    CATEGORIE,
    SERVICECODE,
    LINEE,
    GESTORI,
    RIF_ORIGINE,
    RIF_DESTINAZIONE,
    VIA_STAZIONE,
    REQ_FERMATE,
    RIF_INIZIO,
    RIF_FINE,
    ORIGINI,
    DESTINAZIONI,
    TIPO_PUNTI,
    ORDINE
}
