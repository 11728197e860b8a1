package com.cymelia.importazioni.NetworkRail.PIF;

/**
 * Codice di servizio assegnato a un treno: il codice, la sua descrizione e il verso in cui la
 * linea corrisponde (1 diretto, 2 inverso).
 */
public class PIFServiceCode {

    /**
     * All fields are final, so an instance never changes after it is built.
     */
    public final String code;
    public final String description;
    public final int direction;

    public PIFServiceCode(String code, String description, int direction) {
        this.code = code;
        this.description = description;
        this.direction = direction;
    }
}
