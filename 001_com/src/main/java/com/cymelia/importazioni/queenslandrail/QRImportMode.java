package com.cymelia.importazioni.queenslandrail;

/**
 * Cosa importa la finestra QueenslandRail: l'orario pianificato o il circolato.
 */
public enum QRImportMode {
    PIANIFICATO,
    CIRCOLATO
}
