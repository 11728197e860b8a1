package com.cymelia.schemaLinee;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;

/**
 * Holds a label's text, placement, rotation, colours and font for serialization.
 */
class Serializzatore$StrutturaEtichettaMeso {
    String testo;
    Point2D.Double coordinate;
    double angolo;
    Color foreground;
    Color background;
    boolean mostraSfondo;
    boolean mostraOmbra;
    Font font;
    final Serializzatore serializzatore;

    Serializzatore$StrutturaEtichettaMeso(Serializzatore serializzatore) {
        this.serializzatore = serializzatore;
        // Created at the origin so callers can set x and y in place.
        coordinate = new Point2D.Double();
    }
}
