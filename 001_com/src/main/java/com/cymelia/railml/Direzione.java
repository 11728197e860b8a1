package com.cymelia.railml;

/**
 * Verso di percorrenza di un servizio rispetto alla linea.
 */
enum Direzione {
    /**
     * Only two directions exist; name() and valueOf use these constant names.
     */
    Diretto,
    Inverso
}
