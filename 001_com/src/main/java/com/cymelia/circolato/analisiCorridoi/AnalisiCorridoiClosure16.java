/*
 * Forwards each focus-lost event from the component it is registered on to
 * AnalisiCorridoi.jTextFieldMaxPctMarginFocusLost, passing the event unchanged to the stored
 * instance.
 */
package com.cymelia.circolato.analisiCorridoi;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AnalisiCorridoiClosure16 extends FocusAdapter {
    final AnalisiCorridoi analisiCorridoi;


    AnalisiCorridoiClosure16(AnalisiCorridoi testatalineaUsc) {
        this.analisiCorridoi = testatalineaUsc;
    }

    public void focusLost(FocusEvent e) {
        analisiCorridoi.jTextFieldMaxPctMarginFocusLost(e);
    }
}
