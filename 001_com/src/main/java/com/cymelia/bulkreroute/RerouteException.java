package com.cymelia.bulkreroute;

/**
 * Eccezione nel riavoramento
 */
class RerouteException extends Exception {

    /**
     * Costruisce l'eccezione
     *
     * @param string il messaggio dell'eccezione
     */
    public RerouteException(String string) {
        // Checked exception carrying only a message.
        super(string);
    }
}
