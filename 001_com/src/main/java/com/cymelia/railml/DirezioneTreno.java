package com.cymelia.railml;

/**
 * Verso di percorrenza di un treno rispetto alla linea.
 */
enum DirezioneTreno {
    /**
     * Only two directions exist; name() and valueOf use these constant names.
     */
    Diretto,
    Inverso
}
