/*
 * Forwards each focus-lost event from the component it is registered on to
 * AnalisiCorridoi.jTextFieldMinEdgeHeadwayFocusLost, passing the event unchanged to the stored
 * instance.
 */
package com.cymelia.circolato.analisiCorridoi;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AnalisiCorridoiClosure14 extends FocusAdapter {
    final AnalisiCorridoi analisiCorridoi;


    AnalisiCorridoiClosure14(AnalisiCorridoi testatalineaUsc) {
        this.analisiCorridoi = testatalineaUsc;
    }

    public void focusLost(FocusEvent e) {
        analisiCorridoi.jTextFieldMinEdgeHeadwayFocusLost(e);
    }
}
