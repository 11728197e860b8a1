/*
 * Maps each line style of the graphic timetable to a java.awt Stroke, with one variant for the
 * main line and one for tick marks; the two variants differ only for DASHED, whose ticks are drawn
 * solid.
 */
package com.cymelia.orarioGrafico;

import java.awt.BasicStroke;
import java.awt.Stroke;

enum TipoLineaOrarioGrafico {
    NORMAL, THIN, THICK, DASHED, NONE;

    Stroke getStroke() {
        switch (this) {
            case NORMAL:
                return new BasicStroke();
            case THIN:
                return new BasicStroke(0.2f);
            case THICK:
                return new BasicStroke(2f);
            case DASHED:
                // A one-element dash array repeats, giving 5-unit dashes separated by 5-unit gaps,
                // starting at phase 0.
                float dash[] = {5};
                return new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, dash, 0f);
            case NONE:
                // Width 0 makes Java2D draw the thinnest line the device can render, not an
                // invisible one.
                return new BasicStroke(0);
            default:
                return new BasicStroke();
        }
    }

    Stroke getStrokeTacche() {
        switch (this) {
            case NORMAL:
                return new BasicStroke();
            case THIN:
                return new BasicStroke(0.2f);
            case THICK:
                return new BasicStroke(2f);
            case DASHED:
                return new BasicStroke();
            case NONE:
                return new BasicStroke(0);
            default:
                return new BasicStroke();
        }
    }
}
