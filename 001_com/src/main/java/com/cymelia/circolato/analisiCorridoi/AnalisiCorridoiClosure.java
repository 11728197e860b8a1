/*
 * Forwards the window-closing event of the frame it is registered on to
 * AnalisiCorridoi.formWindowClosing, using the instance given at construction.
 */
package com.cymelia.circolato.analisiCorridoi;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AnalisiCorridoiClosure extends WindowAdapter {
    final AnalisiCorridoi analisiCorridoi;


    AnalisiCorridoiClosure(AnalisiCorridoi testatalineaUsc) {
        this.analisiCorridoi = testatalineaUsc;
    }

    public void windowClosing(WindowEvent e) {
        analisiCorridoi.formWindowClosing(e);
    }
}
