package com.cymelia.orario.treni;

import com.cymelia.orario.eccezioni.OrarioException;

/**
 * Errore relativo a un treno.
 */
public class TrenoException extends OrarioException {

    /**
     * Any handler catching OrarioException also catches this one.
     */
    public TrenoException(String message) {
        super(message);
    }
}
