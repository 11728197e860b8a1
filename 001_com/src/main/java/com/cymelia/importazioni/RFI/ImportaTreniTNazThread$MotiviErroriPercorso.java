package com.cymelia.importazioni.RFI;

/**
 * Reasons a route read from the input can be rejected during the import.
 */
enum MotiviErroriPercorso {
    
    ERRORE_LINEA_INPUT,
    LOCALITA_MANCANTE,
    ARCO_MANCANTE;
}
