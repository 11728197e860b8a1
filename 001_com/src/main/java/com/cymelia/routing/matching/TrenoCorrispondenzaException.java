package com.cymelia.routing.matching;

import com.cymelia.strutture.DatiTrenoCorrispondente;

import java.util.Collections;
import java.util.Set;

/**
 * Eccezione relativa a una o più corrispondenze di <em>treni corrispondenti</em>.
 */
public class TrenoCorrispondenzaException extends Exception {

    /**
     * Message type of this exception.
     */
    private Integer messageType;

    /**
     * Set of identifiers of erroneous correspondences
     */
    private final Set<Integer> corrispondenzeErrate;

    /**
     * Creates a new exception.
     *
     * @param message the error message.
     * @param corrispondenzeErrate set of the identifiers of the correspondences
     * that generated the error.
     */
    public TrenoCorrispondenzaException(String message, Set<Integer> corrispondenzeErrate) {
        super(message);
        // The caller's set is stored as given; the other constructors store an immutable
        // single-element set.
        this.corrispondenzeErrate = corrispondenzeErrate;
    }

    /**
     * Creates a new exception.
     *
     * @param message the error message.
     * @param corrispondenza the identifier of the correspondence that generated
     * the error.
     */
    public TrenoCorrispondenzaException(String message, int corrispondenza) {
        super(message);
        corrispondenzeErrate = Collections.singleton(corrispondenza);
    }

    /**
     * Creates a new exception.
     *
     * @param message the error message.
     * @param corrispondenza the identifier of the correspondence that generated
     * the error.
     * @param messageType the message type.
     */
    public TrenoCorrispondenzaException(String message, int corrispondenza, int messageType){
        super(message);
        corrispondenzeErrate = Collections.singleton(corrispondenza);
        this.messageType = messageType;
    }

    /**
     * Creates a new exception.
     *
     * @param message the error message.
     * @param corrispondenza the object that generated the error.
     */
    public TrenoCorrispondenzaException(String message, DatiTrenoCorrispondente corrispondenza) {
        super(message);
        // corrispondenza must not be null; its id is read at construction.
        corrispondenzeErrate = Collections.singleton(corrispondenza.getIDCorrispondenza());
    }

    /**
     * Returns the set of identifiers of the correspondences that generated this
     * exception.
     *
     * @return the set of identifiers of the correspondences.
     */
    public Set<Integer> getCorrispondenzeErrate() {
        return corrispondenzeErrate;
    }

    /**
     * @return the messageType, or {@code null} if none was given
     */
    public Integer getMessageType() {
        return messageType;
    }
}
