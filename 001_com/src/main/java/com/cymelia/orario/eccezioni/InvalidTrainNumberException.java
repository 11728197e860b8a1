package com.cymelia.orario.eccezioni;

/**
 * Numero di treno non valido.
 */
public class InvalidTrainNumberException extends OrarioException {

    /**
     * Unchecked through OrarioException, so callers need not declare it.
     */
    public InvalidTrainNumberException(String message) {
        super(message);
    }
}
