/*
 * Forwards each action event from the component it is registered on to
 * AnalisiCorridoi.jButtonLoadRunTimePctFileActionPerformed, passing the event unchanged to the
 * instance given at construction.
 */
package com.cymelia.circolato.analisiCorridoi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiCorridoiClosure18 implements ActionListener {
    final AnalisiCorridoi analisiCorridoi;


    AnalisiCorridoiClosure18(AnalisiCorridoi testatalineaUsc) {
        this.analisiCorridoi = testatalineaUsc;
    }

    public void actionPerformed(ActionEvent e) {
        analisiCorridoi.jButtonLoadRunTimePctFileActionPerformed(e);
    }
}
