package com.cymelia.importazioni.NetworkRail.CIF;

/**
 * Outcome of importing a single train from a CIF file: created, merged, skipped or failed.
 */
public enum ImportaCIFTask$EsitoImportaTreno {
        CREATO,
        UNITO,
        SALTATO,
        ERRORE
    }
