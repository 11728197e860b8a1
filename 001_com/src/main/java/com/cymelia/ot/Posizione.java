/*
 * Mutable latitude and longitude pair; the no-argument constructor leaves both at 0.0, and the
 * third constructor copies another Posizione's fields.
 */
package com.cymelia.ot;

public class Posizione {

    /* Attributi pubblici */
    public double latitudine;
    public double longitudine;

    public Posizione() {
    }

    public Posizione(double latitudine, double longitudine) {
        this.latitudine = latitudine;
        this.longitudine = longitudine;
    }

    public Posizione(Posizione posizione) {
        this.latitudine = posizione.latitudine;
        this.longitudine = posizione.longitudine;
    }
}
