package com.cymelia.graforete2;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;

/**
 * Every field starts at its Java default; nothing is set in the constructor.
 */
class EtichettaLocalita {

    Point2D.Double coordinateRelative; // double
    boolean isMostraOmbra;
    Font font;
    double angolo;

    // colori RGB
    Color foreground;
    Color background;
    /**
     * Left null until assigned, like the other colours and the font.
     */
    Color border;
    boolean isMostraSfondo;

    EtichettaLocalita()
    {
    }

  }
