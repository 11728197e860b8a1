package com.cymelia.orario.eccezioni;

/**
 * Errore di un'operazione sull'orario, con il solo messaggio.
 */
public class OrarioException extends RuntimeException {

    /**
     * Unchecked, so callers need not catch or declare it.
     */
    public OrarioException(String message) {
        super(message);
    }
}
