package com.cymelia.workingTimeTable;

/**
 * Tipo di avviso nel caricamento delle impostazioni salvate: dato ritrovato con un altro id, o
 * dato mancante.
 */
public enum WarningType {
    CORRIDOI,
    CORRIDOI_MANCANTI,
    CATEGORIE,
    CATEGORIE_MANCANTI,
    COLLEZIONI,
    COLLEZIONI_MANCANTI,
    FAMIGLIE,
    FAMIGLIE_MANCANTI,
    /**
     * Filters have no warning for a changed id, only for missing, surplus or too few.
     */
    FILTRI_MANCANTI,
    FILTRI_ECCEDENTI,
    FILTRI_INSUFFICIENTI
}
