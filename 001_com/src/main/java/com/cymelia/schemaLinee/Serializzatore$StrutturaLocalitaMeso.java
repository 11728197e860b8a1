package com.cymelia.schemaLinee;

import java.awt.geom.Point2D;

/**
 * Holds a locality's reference, position, angle and optional label.
 */
class Serializzatore$StrutturaLocalitaMeso {
    String refLocalita;
    Point2D.Double coordinate;
    double angolo;
    Serializzatore$StrutturaEtichettaMeso sem;
    final Serializzatore serializzatore;

    Serializzatore$StrutturaLocalitaMeso(Serializzatore serializzatore) {
        this.serializzatore = serializzatore;
        // Created at the origin; sem stays null until a label is attached.
        coordinate = new Point2D.Double();
    }
}
