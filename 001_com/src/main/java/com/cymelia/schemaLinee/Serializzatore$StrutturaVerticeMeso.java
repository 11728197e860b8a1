package com.cymelia.schemaLinee;

import java.awt.geom.Point2D;

/**
 * Holds a single vertex position of an arc.
 */
class Serializzatore$StrutturaVerticeMeso {
    Point2D.Double coordinate;
    final Serializzatore serializzatore;

    Serializzatore$StrutturaVerticeMeso(Serializzatore serializzatore) {
        this.serializzatore = serializzatore;
        // Created at the origin so callers can set x and y in place.
        this.coordinate = new Point2D.Double();
    }
}
