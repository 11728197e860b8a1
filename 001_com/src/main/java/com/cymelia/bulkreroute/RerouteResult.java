package com.cymelia.bulkreroute;

/**
 * Risultato di un tentativo di riavoramento di un treno
 */
public enum RerouteResult {
    /** Riavoramento riuscito ed applicato */
    APPLIED,
    /** Riavoramento fallito */
    FAILED,
    /** Riavoramento non necessario */
    NOT_NEEDED
}
