package com.cymelia.routing.matching;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;

/**
 * Eccezione relativa a una localita' all'interno della definizione di una
 * corrispondenza.
 */
public class LocalitaCorrispondenzaException extends TrenoCorrispondenzaException {
    private final DatiLocalita datiLocalita;
    private final String descrizioneCorrispondenza;

    /**
     * Creates a new exception.
     *
     * @param corrispondenza the correspondence that generated the error.
     * @param datiLocalita the locality concerned.
     * @param descrizioneCorrispondenza a description of the correspondence.
     * @param message the error message.
     * @param messageType the message type.
     */
    public LocalitaCorrispondenzaException(DatiTrenoCorrispondente corrispondenza, DatiLocalita datiLocalita, String descrizioneCorrispondenza,
            String message, int messageType) {
        // Delegates on the correspondence's id, so corrispondenza must not be null.
        this(corrispondenza.getIDCorrispondenza(), datiLocalita, descrizioneCorrispondenza, message, messageType);
    }

    public LocalitaCorrispondenzaException(DatiTrenoCorrispondente corrispondenza, DatiLocalita datiLocalita, String descrizioneCorrispondenza) {
        this(corrispondenza.getIDCorrispondenza(), datiLocalita, descrizioneCorrispondenza);
    }

    public LocalitaCorrispondenzaException(int corrispondenza, DatiLocalita datiLocalita, String descrizioneCorrispondenza,
            String message, int messageType) {
        super(message, corrispondenza, messageType);
        this.datiLocalita = datiLocalita;
        this.descrizioneCorrispondenza = descrizioneCorrispondenza;
    }

    public LocalitaCorrispondenzaException(int corrispondenza, DatiLocalita datiLocalita, String descrizioneCorrispondenza) {
        // Without an explicit message the exception carries a fixed placeholder text and no
        // message type.
        super("default message", corrispondenza);
        this.datiLocalita = datiLocalita;
        this.descrizioneCorrispondenza = descrizioneCorrispondenza;
    }

    /**
     * @return the datiLocalita
     */
    public DatiLocalita getDatiLocalita() {
        return datiLocalita;
    }

    /**
     * @return the descrizioneCorrispondenza
     */
    public String getDescrizioneCorrispondenza() {
        return descrizioneCorrispondenza;
    }

}
