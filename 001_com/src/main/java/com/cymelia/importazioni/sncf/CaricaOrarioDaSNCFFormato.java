package com.cymelia.importazioni.sncf;

/**
 * Indica il formato su cui si importa.
 */
enum CaricaOrarioDaSNCFFormato {
    
    /**
     * Exactly two formats exist; a new constant needs handling wherever the format is chosen.
     */
    FORMATO_1,
    FORMATO_2
}
